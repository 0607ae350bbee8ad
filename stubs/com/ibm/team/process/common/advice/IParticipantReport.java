/* Stand-in for the outside process component's report of one operation participant. */
package com.ibm.team.process.common.advice;

public interface IParticipantReport extends IProcessReport {

	String getParticipantIdentifier();
}
