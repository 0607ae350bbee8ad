/* Stand-in for the outside process client's collector of operation advice reports. */
package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.IOperationReport;

public interface IOperationAdviceManager {

	/** The reports of the operations run so far (never null). */
	IOperationReport[] getReports();
}
