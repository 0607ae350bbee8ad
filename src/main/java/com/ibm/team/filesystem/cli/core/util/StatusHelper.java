/*
 * Builds CLIFileSystemClientException instances that wrap an Eclipse IStatus with the CLI core
 * plugin id and a status code from Constants. Most factories go through createException, which
 * makes an ERROR status with no logging. The logException path also writes to a commons-logging
 * Log and, unless the console-dump preference is on, adds cause details and a
 * configuration-directory hint to the message. wrap and toCLIClientException sort foreign
 * exceptions into these factories. Process advisor reports are printed recursively through an
 * IndentingPrintStream while scanning their descriptions for a client-advisor marker.
 * createReturnValue builds INFO statuses that carry only a numeric code.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.Constants;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ClientConfiguration;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.ITypedPreferenceRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.cli.core.internal.RepositoryRegistry;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ServerStateCheckException;
import com.ibm.team.repository.client.ServerVersionCheckException;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.PermissionNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServiceMethodInvocationError;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.filesystem.cli.core.subcommands.ISubcommandDefinition;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Holds no state: every member is static and reads only the active CommandLineCore configuration,
 * the process advice manager or system properties.
 */
public class StatusHelper {
	
	/**
	 * Appends a usage hint to msg, taken from the subcommand recorded in the active configuration.
	 * When that subcommand's execution string is exactly "help", the hint names only the
	 * application; otherwise it names the application and the subcommand.
	 */
	public static CLIFileSystemClientException argSyntax(String msg) {
		ISubcommandDefinition subcommandDefinition = CommandLineCore.getConfig().getSubcommandDefinition(); 
		CharSequence cmdName = SubcommandUtil.getExecutionString(subcommandDefinition);
		
		if (cmdName.toString().equals("help")) {
			return createException( 
					NLS.bind(Messages.Application_CONCATENATE, msg,
							NLS.bind(Messages.Application_1, CommandLineCore.getConfig().getContext().getAppName())), 
							Constants.STATUS_ARGUMENT_SYNTAX_ERROR,
					null);
			
		} else {
			return createException( 
					NLS.bind(Messages.Application_CONCATENATE, msg,
							NLS.bind(Messages.Application_2, CommandLineCore.getConfig().getContext().getAppName(), cmdName)), 
							Constants.STATUS_ARGUMENT_SYNTAX_ERROR,
					null);
		}
	}

	public static CLIFileSystemClientException login() {
		return login((ConnectionInfo) null, null);
	}

	public static CLIFileSystemClientException login(ConnectionInfo connection,
			Throwable e) {
		// With no throwable the detail is empty. Otherwise it is the throwable's localized message
		// followed by the re-login hint. For example, login() with no arguments binds an empty
		// string into StatusHelper_0.
		String exceptionMessage = e == null ? "" : e.getLocalizedMessage() + Messages.StatusHelper_RELOGIN; //$NON-NLS-1$
		
		// A version check failure replaces the default detail and drops the re-login hint. A
		// non-empty server version gives a message with the server version, client version and
		// URI. With no server version but an authentication cause, only the client version and URI
		// are shown. Any other case keeps the default detail.
		if (e instanceof ServerVersionCheckException) {
			ServerVersionCheckException svce = (ServerVersionCheckException) e;
			if (svce.getServerVersion() != null && svce.getServerVersion().length() > 0) {
				exceptionMessage = NLS.bind(Messages.StatusHelper_CLIENT_VERSION_SERVER_VERSION, 
						new String[] {e.getLocalizedMessage(), svce.getServerVersion(), svce.getClientVersion(), svce.getUri()});
			} else if (svce.getCause() instanceof AuthenticationException) {
				exceptionMessage = NLS.bind(Messages.StatusHelper_CLIENT_VERSION, 
						new String[] {e.getLocalizedMessage(), svce.getClientVersion(), svce.getUri()});
			}
		}
		
		String message;
		// The outer format depends on what is known: no connection, a connection with a user name,
		// or a connection with only a URI.
		if (connection == null) {
			message = NLS.bind(Messages.StatusHelper_0, exceptionMessage);
		} else if (connection.getUsername() != null) {
			message = NLS.bind(Messages.StatusHelper_1, new Object[] { connection.getURI(), connection.getUsername(), exceptionMessage});
        } else {
			message = NLS.bind(Messages.StatusHelper_LoginError, new Object[] { connection.getURI(), exceptionMessage });
		}
		// Goes through the String overload so the result carries STATUS_CONNECT_LOGIN_FAILURE, the
		// code isLoginError tests for.
		return login(message, e);
	}

	public static CLIFileSystemClientException login(String message, Throwable e) {
		// Logs the failure; logException asserts that message is non-null.
		return logException(message, Constants.STATUS_CONNECT_LOGIN_FAILURE, e);
	}

	public static CLIFileSystemClientException failure(String message, Throwable t) {
		// Unlike the single-message factories below, this path logs and may expand the message
		// with details from t.
		return logException(message, Constants.STATUS_FAILURE, t);
	}

	/**
	 * Shares STATUS_CONFIG_FAILURE with configurationFailure but also logs and attaches the load
	 * exception's details.
	 */
	public static CLIFileSystemClientException loadError(String failureMsg, ISubcommandDefinition.LoadSubcommandException t) {
		return logException(failureMsg, Constants.STATUS_CONFIG_FAILURE, t);
	}
	
	public static CLIFileSystemClientException misconfiguredLocalFS(String msg) {
		return createException(msg, Constants.STATUS_LOCAL_FS_MISCONFIGURED, null);
	}
	
	public static CLIFileSystemClientException collision(String msg) {
		return createException(msg, Constants.STATUS_CFA_COLLISION, null);
	}
	
	/**
	 * Builds the status without logging; the overload that takes an Exception logs.
	 */
	public static CLIFileSystemClientException internalError(String msg) {
		return createException(msg, Constants.STATUS_INTERNAL_ERROR, null);
	}

	public static CLIFileSystemClientException internalError(String msg, Exception e) {
		// Logged variant: the message may gain e's details, or e is attached when console dumping
		// is on.
		return logException(msg, Constants.STATUS_INTERNAL_ERROR, e);
	}	
	public static CLIFileSystemClientException outOfSync(String msg) {
		return createException(msg, Constants.STATUS_OUT_OF_SYNC, null);
	}

	public static CLIFileSystemClientException ambiguousSelector(String msg) {
		return createException(msg, Constants.STATUS_AMBIGUOUS_SELECTOR, null);
	}

	public static CLIFileSystemClientException ambiguousDirectorySelector(
			String msg) {
		return createException(msg, Constants.STATUS_AMBIGUOUS_DIRECTORY_SELECTOR, null);
	}

	public static CLIFileSystemClientException conflict(String msg) {
		return createException(msg, Constants.STATUS_CONFLICT, null);
	}

	public static CLIFileSystemClientException localConflicts(String msg) {
		return createException(msg, Constants.STATUS_LOCAL_CONFLICTS, null);
	}

	/**
	 * Throws return value 53 unless legacy return codes are enabled.
	 */
	public static void nothingToDeliver() throws CLIFileSystemClientException {
		// useLegacyReturnCodes reads a system property. When it is set, this returns normally and
		// the caller carries on as if the call succeeded.
		if (useLegacyReturnCodes()) {
			return;
		} else {
			throw createReturnValue(53);
		}
	}

	public static void workspaceUnchanged() throws CLIFileSystemClientException {
		// Same pattern as nothingToDeliver, with return value 52. Callers must expect an INFO
		// exception here even though nothing failed.
		if (useLegacyReturnCodes()) {
			return;
		} else {
			throw createReturnValue(52);
		}
	}

	public static CLIFileSystemClientException uncheckedInChanges(String msg) {
		return createException(msg, Constants.STATUS_UNCHECKED_IN_CHANGE, null);
	}
	
	public static CLIFileSystemClientException noBackupBaseline(String msg) {
		return createException(msg, Constants.STATUS_NO_BACKUP_BASELINE, null);
	}
	
	public static CLIFileSystemClientException componentsInMultipleHierarchies(String msg) {
		return createException(msg, Constants.STATUS_COMPONENTS_IN_MULTIPLE_HIERARCHIES, null);
	}
	
	public static CLIFileSystemClientException inaccessibleComponentsNotInSeed(String msg) {
		return createException(msg, Constants.STATUS_INACCESSIBLE_COMPONENTS_NOT_IN_SEED, null);
	}

	public static CLIFileSystemClientException configurationFailure(String msg) {
		return createException(msg, Constants.STATUS_CONFIG_FAILURE, null);
	}

	public static CLIFileSystemClientException moveFailure(String string) {
		return createException(string, Constants.STATUS_MOVE_FAILED, null);
	}

	public static CLIFileSystemClientException staleData(String string) {
		return createException(string, Constants.STATUS_STALE_DATA, null);
	}

	public static CLIFileSystemClientException gap(String msg) {
		return createException(msg, Constants.STATUS_GAP, null);
	}

	public static CLIFileSystemClientException nWayConflict(String msg) {
		return createException(msg, Constants.STATUS_NWAY_CONFLICT, null);
	}

	public static CLIFileSystemClientException orphan(String msg,
			TeamRepositoryException e) {
		// Logged, so the repository exception's message and nested statuses can appear in the
		// text.
		return logException(msg, Constants.STATUS_ORPHAN, e);		
	}

	public static CLIFileSystemClientException processFailure(TeamOperationCanceledException e, IndentingPrintStream printStream) {
		// Prints the cancelled operation's report tree to printStream before building the
		// exception. The status gets no cause, so only the localized message and STATUS_PROCESS
		// reach the caller.
		IProcessReport report = e.getReport();
		handleProcessError(new IProcessReport[] {report}, printStream);
		return createException(e.getLocalizedMessage(), Constants.STATUS_PROCESS, null);	
	}

	public static CLIFileSystemClientException itemNotFound(String string) {
		return createException(string, Constants.STATUS_ITEM_NOT_FOUND, null);
	}

	public static CLIFileSystemClientException notEntireHierarchyInSnapshot(String string) {
		return createException(string, Constants.STATUS_ENTIRE_HIERARCHY_IN_SNAPSHOT, null);
	}

	public static CLIFileSystemClientException initialConnectionTimeout(long duration) {
		// The duration is boxed and bound into the message text; no unit conversion is done here.
		return createException(NLS.bind(Messages.StatusHelper_INITIAL_CONNECTION_TIMEOUT, Long.valueOf(duration)), Constants.STATUS_INITIAL_CONNECTION_TIMEOUT, null);
	}

	public static CLIFileSystemClientException ioException(String string) {
		return createException(string, Constants.STATUS_IO_EXCEPTION, null);
	}

	public static CLIFileSystemClientException portsInProgress(String string) {
		return createException(string, Constants.STATUS_PORTS_IN_PROGRESS, null);
	}

	private static void handleProcessError(IProcessReport[] operationReports, IndentingPrintStream printStream) {
		// TODO: use a logger facility rather than console
		boolean clientAdvisorHasMadeProblems = writeOperationReport(false,
									operationReports, printStream,
									Messages.StatusHelper_NO_REPORTS,
									Messages.StatusHelper_PROCESS_REPORTS);
		// Reports are written in non-verbose mode, keeping only errors and warnings. The extra
		// note is printed only when some description contained the client-advisor marker.
		if (clientAdvisorHasMadeProblems) {
			printStream.println(Messages.StatusHelper_10);
		}
	}

	/**
	 * Write the status of the operations to the console.
	 * 
	 * @param report
	 *            an operation's report status
	 * @return true if a client advisor has been sending a failure message to
	 *         its caller
	 */

	private static boolean writeOperationReport(boolean verbose,
			IProcessReport report, IndentingPrintStream out) {

		// Accumulates across this report's infos and every nested section, so a marker found at
		// any depth reaches the top-level caller.
		boolean foundClientAdvisorProblem = false;
		// out is replaced by an indented copy, so this report's name, its details and all nested
		// sections sit one level deeper than the caller's.
		out = out.indent();
		out.println(NLS.bind(Messages.StatusHelper_3, report.getName()));
		if (verbose) {
			if (report instanceof IOperationReport) {
				IOperationReport operationReport = (IOperationReport) report;
				out.println(NLS.bind(Messages.StatusHelper_OPERATION_ID, operationReport.getOperationId()));
			} else if (report instanceof IParticipantReport) {
				IParticipantReport participantReport = (IParticipantReport) report;
				out.println(NLS.bind(Messages.StatusHelper_PARTICIPANT_ID, participantReport.getParticipantIdentifier()));
			}
			out.println(NLS.bind(Messages.StatusHelper_DESCRIPTION, report.getDescription()));
		}
		
		// Infos are indented one more level than the report name. Verbose mode prefixes each info
		// with its identifier; an empty info list is announced only in verbose mode.
		if (report.getInfos().length != 0) { 
			IndentingPrintStream child = out.indent();
			for (IReportInfo info: report.getInfos()) {
				if (verbose) {
					child.println(NLS.bind(Messages.StatusHelper_7, info.getIdentifier(), info.getDescription())); //$NON-NLS-1$
				} else {
					child.println(info.getDescription());
				}
				// Matching is a plain substring test of each info description against the
				// StatusHelper_5 text.
				if (info.getDescription().contains(
						Messages.StatusHelper_5)) {
					foundClientAdvisorProblem = true;
				}
			}
		} else if (verbose) {
			out.println(Messages.StatusHelper_4); //$NON-NLS-1$
		}
		
		// Nested reports go into a set so that any already printed as operation or participant
		// reports can be removed, and no report is printed twice.
		Set<IProcessReport> otherChildren = new HashSet<IProcessReport>();
		IProcessReport[] childrenReports = report.getNestedReports();
		Collections.addAll(otherChildren, childrenReports);
		
		IOperationReport[] operationReportArray = report.getOperationReports();
		
		// The recursive call comes before the OR, so it always runs and every section is printed
		// even after a problem was found. Putting the flag first would short-circuit and skip the
		// output.
		foundClientAdvisorProblem = writeOperationReport(verbose, operationReportArray,
				                             out, Messages.StatusHelper_8,
				                             Messages.StatusHelper_OPERATION_REPORTS_HEADER) || foundClientAdvisorProblem;
		for (IOperationReport operationReport: operationReportArray) {
			otherChildren.remove(operationReport);
		}
		
		// Only operation reports have participant reports, so other report kinds skip this
		// section.
		if (report instanceof IOperationReport) {
			IOperationReport operationReport = (IOperationReport) report;
			IParticipantReport[] participantReports = operationReport
				.getParticipantReports();
			foundClientAdvisorProblem = writeOperationReport(verbose, participantReports, out, 
					Messages.StatusHelper_6, Messages.StatusHelper_PARTICIPANT_REPORTS_HEADER) || foundClientAdvisorProblem;
			for (IParticipantReport participantReport: participantReports) {
				otherChildren.remove(participantReport);
			}
		}
		
		// The array is replaced only when something was removed. In that case the remaining
		// children come out in HashSet iteration order, not in report order; if nothing
		// overlapped, the original array and its order are kept.
		if (otherChildren.size() < childrenReports.length) {
			childrenReports = otherChildren.toArray(new IProcessReport[otherChildren.size()]);
		}
		
		// This call prints whatever nested reports were not covered above, again filtered to
		// errors and warnings.
		foundClientAdvisorProblem = writeOperationReport(verbose, childrenReports, out,
				Messages.StatusHelper_NO_CHILD_REPORTS, Messages.StatusHelper_9) || foundClientAdvisorProblem;
		
		return foundClientAdvisorProblem;
	}

	/**
	 * Write the status of the error and warning reports to the console.
	 * 
	 * @param reportsArray
	 *            an array of process reports
	 * @return true if a client advisor has been sending a failure message to
	 *         its caller
	 */

	private static boolean writeOperationReport(boolean verbose,
			IProcessReport[] reportsArray, IndentingPrintStream out, String noreports,
			String header) {
		// Filters reportsArray into a new list and leaves the caller's array untouched.
		List<IProcessReport> reports = new ArrayList<IProcessReport>(reportsArray.length);
		for (IProcessReport report: reportsArray) {
			// keep only error (4) and warning (2) reports
			if (report.getSeverity() == 4 || report.getSeverity() == 2) {
				reports.add(report);
			}
		}
		boolean foundClientAdvisorProblem = false;
		// The header is printed only when at least one error or warning is left. Otherwise verbose
		// mode prints noreports and non-verbose mode prints nothing. For example, severities 4, 1
		// and 2 give the header plus the first and third reports.
		if (reports.size() != 0) {
			out.println(header);
			for (IProcessReport operationReport: reports) {
				// The call is placed before the OR so that every kept report is printed, whatever
				// the flag already holds.
				foundClientAdvisorProblem = writeOperationReport(verbose, operationReport, out)
						|| foundClientAdvisorProblem;
			}
			return foundClientAdvisorProblem;
		} else if (verbose) {
			out.println(noreports);
		}
		return foundClientAdvisorProblem;
	}
	
	public static CLIFileSystemClientException createReturnValue(int status) {
		// INFO severity with an empty message and no cause. The integer is carried as the status
		// code, which sets these apart from the ERROR statuses built below.
		return new CLIFileSystemClientException(new Status(IStatus.INFO, "com.ibm.team.filesystem.cli.core", status, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static CLIFileSystemClientException createException(String msg, int status, Throwable t) {
		// TODO somehow have the log writing call "AbstractCommand.log"?
		return new CLIFileSystemClientException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.cli.core", status, msg, t)); //$NON-NLS-1$
	}
	
	public static CLIFileSystemClientException internalError(String msg, Collection<FileSystemException> exceptions) {
		// Adding ERROR children raises the MultiStatus to ERROR severity. An empty collection
		// leaves a MultiStatus with no children and OK severity. Each child reuses
		// STATUS_INTERNAL_ERROR and its exception's message.
		MultiStatus multi = new MultiStatus("com.ibm.team.filesystem.cli.core", Constants.STATUS_INTERNAL_ERROR, msg, null); //$NON-NLS-1$
		for (FileSystemException exception : exceptions) {
			multi.add(new Status(IStatus.ERROR, "com.ibm.team.filesystem.cli.core", Constants.STATUS_INTERNAL_ERROR, exception.getMessage(), exception)); //$NON-NLS-1$
		}
		return new CLIFileSystemClientException(multi);
	}
	
	public static CLIFileSystemClientException permissionFailure(
			TeamRepositoryException e, IndentingPrintStream printStream) {
		// Is this a process error?
		IOperationReport[] reports = ProcessClient.getOperationAdviceManager().getReports();
		// Pending reports in the operation advice manager decide the output: if there are any,
		// they are printed as a process error; otherwise e is only logged. Either way the result
		// carries e as its cause.
		if (reports != null && reports.length > 0) {
			handleProcessError(reports, printStream);
		} else {
			logException(e.getLocalizedMessage(), e);
		}
		return createException(e.getLocalizedMessage(), Constants.STATUS_PERMISSION_FAILURE, e);
	}
	
	public static CLIFileSystemClientException permissionFailure(String msg) {
		return createException(msg, Constants.STATUS_PERMISSION_FAILURE, null);
	}

	public static CLIFileSystemClientException malformedInput(String msg) {
		return createException(msg, Constants.STATUS_MALFORMED_INPUT, null);
	}

	public static CLIFileSystemClientException disallowed(String reason) {
		return createException(reason, Constants.STATUS_DISALLOWED, null);
	}

	public static CLIFileSystemClientException cfaInUse(URL where) {
		// The URL is turned into its external form for the message. preferencesNotCleared below
		// reuses this same STATUS_WORKSPACE_IN_USE code.
		return createException(NLS.bind(Messages.StatusHelper_11, where.toExternalForm()), Constants.STATUS_WORKSPACE_IN_USE, null);
	}

	public static CLIFileSystemClientException cfaInUse(String msg) {
		return createException(msg, Constants.STATUS_WORKSPACE_IN_USE, null);
	}

	public static CLIFileSystemClientException preferencesNotCleared(File preferencesFile) {
		return createException(NLS.bind(Messages.StatusHelper_13, preferencesFile.toString()), Constants.STATUS_WORKSPACE_IN_USE, null);
	}

	public static CLIFileSystemClientException misconfiguredRemoteFS(String msg) {
		return createException(msg, Constants.STATUS_REMOTE_FS_MISCONFIGURED, null);
	}

	public static CLIFileSystemClientException licenseDisallowed(LicenseNotGrantedException e) {
		// Uses getMessage rather than the localized message and goes through the logging path.
		return logException(NLS.bind(Messages.StatusHelper_12, e.getMessage()), Constants.STATUS_LICENSE_DISALLOWED, e);
	}
	
	public static CLIFileSystemClientException inappropriateArgument(String reason) {
		return createException(reason, Constants.STATUS_INAPPROPRIATE_ARGUMENT, null);
	}

	public static CLIFileSystemClientException propertiesUnavailable(String msg) {
		return createException(msg, Constants.STATUS_PROPERTIES_UNAVAILABLE, null);
	}

	public static CLIFileSystemClientException invalidProperty(String msg) {
		return createException(msg, Constants.STATUS_PROPERTY_INVALID, null);
	}

	public static CLIFileSystemClientException invalidMimeType(String msg) {
		return createException(msg, Constants.STATUS_MIME_TYPE_INVALID, null);
	}

	public static CLIFileSystemClientException repositoryTimeout() {
		// Starts from the bare file name, so the message still names the file if the configuration
		// directory can't be found. An IOException silently keeps that short name.
		String preferenceFile = "preferences.properties"; //$NON-NLS-1$
		try {
			preferenceFile = ScmClientConfiguration.getDefaultConfigDirectory().getConfigDir() + File.separator + preferenceFile;
		} catch (IOException e) {}
		// The message names the preference key the user should raise.
		return createException(NLS.bind(Messages.StatusHelper_REPOSITORY_TIMEOUT, preferenceFile, "repository.timeout"), Constants.STATUS_REPOSITORY_TIMEOUT, null); //$NON-NLS-1$
	}

	public static CLIFileSystemClientException wrap(String failureMsg, TeamRepositoryException e,
			IndentingPrintStream printStream, String repoUri)
	throws FileSystemException
	{
		// The order of the checks matters. An exception already in CLI form is returned unchanged,
		// then permission, process-cancel and license cases are handled before the cause-based and
		// type-based checks that follow.
		if (e instanceof CLIFileSystemClientException) {
			return (CLIFileSystemClientException)e;
		}

		if (e instanceof PermissionDeniedException || e instanceof PermissionNotGrantedException) {
			return StatusHelper.permissionFailure(e, printStream);
		} else if (e instanceof TeamOperationCanceledException) {
			return StatusHelper.processFailure((TeamOperationCanceledException)e, printStream);
		} else if (e instanceof LicenseNotGrantedException) {
			LicenseNotGrantedException licExcep = (LicenseNotGrantedException) e;
			return StatusHelper.licenseDisallowed(licExcep);
		} else if (e.getCause() instanceof SocketTimeoutException) {
			return repositoryTimeout();
		} else if (e instanceof ItemNotFoundException) {
			ItemNotFoundException infe = (ItemNotFoundException) e;
			// Data on the exception is cast to IItemHandle. The configuration is cast to
			// ScmClientConfiguration so its alias registry can look up a readable alias for the
			// UUID in repoUri. A missing alias, whether null or signalled by the exception, falls
			// back to the UUID-only message.
			if (infe.getData() != null) {
				IItemHandle handle = (IItemHandle) infe.getData();
				IUuidAliasRegistry.IUuidAlias alias = null;
				try {
					alias = ((ScmClientConfiguration) CommandLineCore.getConfig()).getAliasRegistry().findAliasByUuid(handle.getItemId(), repoUri);
				} catch (IUuidAliasRegistry.NoSuchAliasException noSuchAlias) {
					// do nothing
				}
				if (alias == null) {
					return StatusHelper.itemNotFound(NLS.bind(
							Messages.StatusHelper_ITEM_NOT_FOUND_WITH_UUID,
							handle.getItemId().getUuidValue()));
				} else {
					return StatusHelper.itemNotFound(NLS.bind(
							Messages.StatusHelper_ITEM_NOT_FOUND_WITH_ALIAS_UUID,
							alias.getMonicker(), alias.getUuid()
									.getUuidValue()));
				}
			} else {
				// Without item data, failureMsg is joined with the exception's own message.
				return StatusHelper.itemNotFound(NLS.bind(Messages.Application_CONCATENATE, failureMsg, e.getLocalizedMessage()));
			}
		} else if (e instanceof TeamServiceException) {
			return StatusHelper.serviceFailure((TeamServiceException) e, repoUri);
		} else { // any other repository error
			// Walks to the deepest cause. For example, a repository exception wrapping another
			// exception that wraps an IOException ends at the IOException and yields
			// STATUS_IO_EXCEPTION. That text is failureMsg and the top-level message joined with
			// no separator.
			Throwable root = e;
			while (root.getCause() != null) {
				root = root.getCause();
			}
			if (root instanceof IOException)
				return StatusHelper.ioException(failureMsg
						+ e.getLocalizedMessage());
			// Anything else goes through failure, which logs it and expands the message.
			return StatusHelper.failure(failureMsg, e);
		}
		
	}

	public static CLIFileSystemClientException wrap(String failureMsg, TeamRepositoryException e,
			IndentingPrintStream printStream)
	throws FileSystemException
	{
		// The URI is taken from the exception's origin only when that origin is an
		// ITeamRepository. Otherwise null is passed, and the alias lookup and the service-failure
		// message then receive null.
		String repositoryUri = null;

		if (e.getOrigin() != null
				&& e.getOrigin() instanceof ITeamRepository) {
			repositoryUri = ((ITeamRepository)e.getOrigin()).getRepositoryURI();
		}
		return wrap(failureMsg, e, printStream, repositoryUri);
	}

	public static boolean isLoginError(FileSystemException exception) {
		// Only CLI exceptions with this plugin id and the login-failure code count. Any other
		// FileSystemException, and null, return false.
		if (exception instanceof CLIFileSystemClientException) {
			CLIFileSystemClientException e = (CLIFileSystemClientException) exception;
			return "com.ibm.team.filesystem.cli.core".equals(e.getStatus().getPlugin()) //$NON-NLS-1$
				 && e.getStatus().getCode() == Constants.STATUS_CONNECT_LOGIN_FAILURE;
		} else {
			return false;
		}
	}

	public static CLIFileSystemClientException repoIncorrectlySpecified(String msg) {
		return createException(msg, Constants.STATUS_REPO_INCORRECTLY_SPECIFIED, null);
	}

	public static CLIFileSystemClientException completeCSFailure(String msg, Throwable t) {
		// t must be non-null because its message is read before anything else. A null message
		// leaves msg unchanged.
		String message = t.getLocalizedMessage();
		if (message != null) {
			msg = NLS.bind(Messages.Application_CONCATENATE, msg, message);
		}
		return StatusHelper.logException(msg, Constants.STATUS_CHANGESET_INCOMPLETE, t);
	}

	public static CLIFileSystemClientException activeCSFailure(String msg) {
		return createException(msg, Constants.STATUS_ACTIVE_CHANGE_SETS, null);
	}
	
	public static CLIFileSystemClientException illegalSuspend(String reason) {
		return createException(reason, Constants.STATUS_ILLEGAL_SUSPEND, null);
	}

	public static CLIFileSystemClientException discardNotInHistory(String reason) {
		return createException(reason, Constants.STATUS_DISCARD_NOT_IN_HISTORY, null);
	}

	public static CLIFileSystemClientException deliveryRequiresHistoryReordering(String msg) {
		return createException(msg, Constants.STATUS_DELIVERY_REQUIRES_HISTORY_REORDERING, null);
	}

	public static CLIFileSystemClientException versionedContentDeleted(String msg) {
		return createException(msg, Constants.STATUS_VERSIONED_CONTENT_DELETED, null);
	}

	public static CLIFileSystemClientException serviceFailure(TeamServiceException e, String repoUri) {
		// The service exception supplies only its message; no cause is attached and nothing is
		// logged.
		return createException(NLS.bind(Messages.StatusHelper_SERVICE_FAILURE, repoUri, e.getLocalizedMessage()), Constants.STATUS_SERVICE_FAILURE, null);
	}

	public static CLIFileSystemClientException repositoryLookupFailed(String msg) {
		return createException(msg, Constants.STATUS_REPOSITORY_LOOKUP_FAILED, null);
	}

	public static CLIFileSystemClientException serverStateMismatch(ServerStateCheckException e) {
		// The message text is fixed, and e is kept only as the attached cause.
		return createException(Messages.StatusHelper_SERVER_STATE_MISMATCH, Constants.STATUS_SERVER_STATE_MISMATCH, e);
	}

	public static CLIFileSystemClientException requestRerun() {
		// Carries no message, only the rerun code.
		return createException(null, Constants.STATUS_REQUEST_RERUN, null);
	}

	public static CLIFileSystemClientException itemLockedInStream(String msg) {
		return createException(msg, Constants.STATUS_ITEM_LOCKED_IN_STREAM, null);
	}

	public static CLIFileSystemClientException streamLocked(String msg) {
		return createException(msg, Constants.STATUS_STREAM_LOCKED, null);
	}

	public static CLIFileSystemClientException unexpectedFailure(String msg) {
		return createException(msg, Constants.STATUS_UNEXPECTED_FAILURE, null);
	}

	public static CLIFileSystemClientException unresolvedDependentChanges(String msg) {
		return createException(msg, Constants.STATUS_UNRESOLVED_DEPENDENT_CHANGES, null);
	}
	
	public static CLIFileSystemClientException partialStatus() {
		// Returned, not thrown, unlike the void helpers that throw their return values.
		return createReturnValue(54);
	}

	public static CLIFileSystemClientException returnValue(int status) {
		return createReturnValue(status);
	}
	
	public static void componentOperationEncountered() throws CLIFileSystemClientException {
		// Always throws return value 68, with no check of the legacy-return-code property.
		throw createReturnValue(68);
	}

	public static void logException(String msg, Throwable t) {
		// Tries the logger with the empty name first. If LogFactory rejects it with
		// IllegalArgumentException, it logs under the plugin id instead. t may be null.
		try {
			Log log = LogFactory.getLog(""); //$NON-NLS-1$
			log.error(msg, t);
		} catch (IllegalArgumentException e) {
			Log log = LogFactory.getLog("com.ibm.team.filesystem.cli.core"); //$NON-NLS-1$
			log.error(msg, t);
		}
	}

	public static CLIFileSystemClientException logException(String msg, int status, Throwable t) {
		assert msg != null;
		// Logging always happens first; the rest only decides what text and cause the returned
		// status carries.
		logException(msg, t);
		
		ClientConfiguration config = (ClientConfiguration) CommandLineCore.getConfig();
		ITypedPreferenceRegistry prefs = config.getPersistentPreferences();
		
		// see what the logs have to say
		StringBuffer errorMsg = new StringBuffer(msg);
		// With console dumping off and a cause present, the message gains the cause's message, the
		// child status messages and a log hint, and the cause is left off the status. With dumping
		// on, the message stays as given and the cause is attached instead.
		if (!prefs.getDumpOnConsole() && t != null) {
			String path = ""; //$NON-NLS-1$
			String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
			String localizedMessage = null;

			// If the configuration directory can't be found, that failure is logged and the path
			// in the hint stays empty.
			try {
				path = config.getConfigDirectory().getAbsolutePath();
			} catch (FileSystemException e) {
				logException(msg, e);
			}
			
			localizedMessage = t.getLocalizedMessage();
            // The newline is appended even when the cause has no message. For example, "Failed"
            // with cause message "timeout" and no status data gives "Failed", newline, "timeout",
            // newline, then the bound log hint.
            errorMsg.append(newLine);
			if (localizedMessage != null && localizedMessage.length() != 0)
				errorMsg.append(localizedMessage).append(newLine);
			if (t instanceof TeamRepositoryException) {
				TeamRepositoryException exception = (TeamRepositoryException)t;
				if (exception.getData() instanceof IStatus) {
					// Only the direct children of the data status are read, not grandchildren.
					IStatus[] statusList = ((IStatus)exception.getData()).getChildren();
					for (IStatus status2 : statusList) {
						errorMsg.append(status2.getMessage()).append(newLine);
					}
				}
			}
			errorMsg.append(NLS.bind(Messages.ERROR_CHECK_LOG, path));
		}
		
		return createException(errorMsg.toString(), status, prefs.getDumpOnConsole() ? t : null);

	}
	
	/**
	 * Converts the exception into a CLIFileSystemClientException, keeping the status of
	 * the exception types known here.
	 */
	public static CLIFileSystemClientException toCLIClientException(Exception e){
		if(e instanceof CLIFileSystemClientException){
			CLIFileSystemClientException e1 = (CLIFileSystemClientException) e;
			// A new exception is built around the same status, so its stack trace is taken from
			// this call rather than from e.
			return new CLIFileSystemClientException(e1.getStatus());
		}else if (e instanceof RepositoryRegistry.RepositoryRegistryException){
			// Registry errors are checked before the general FileSystemException branch. They
			// become local file-system misconfiguration, with the registry message bound into the
			// text and the file-system status as the only child.
			IStatus status= new MultiStatus("com.ibm.team.filesystem.cli.core", Constants.STATUS_LOCAL_FS_MISCONFIGURED, new IStatus[]{ FileSystemStatusUtil.getStatusFor(e)}, NLS.bind(Messages.SubcommandLauncher_REPO_REGISTRY_INSECURE, e.getLocalizedMessage()), e); //$NON-NLS-1$
		    return new CLIFileSystemClientException(status);
		}else if (e instanceof FileSystemException){
			// Other file-system errors become an internal error with a fixed message, keeping
			// their own status as the child and e as the cause.
			IStatus status = new MultiStatus("com.ibm.team.filesystem.cli.core", Constants.STATUS_INTERNAL_ERROR, new IStatus[]{FileSystemStatusUtil.getStatusFor(e)}, Messages.Application_23,(Throwable) e); //$NON-NLS-1$
			return new CLIFileSystemClientException(status);
		} else if (e instanceof ServiceMethodInvocationError) {
			// Server invocation errors get STATUS_SERVER_ERROR and a fixed message, with e
			// attached.
			IStatus status = new Status(Status.ERROR, "com.ibm.team.filesystem.cli.core", Constants.STATUS_SERVER_ERROR, Messages.Application_48, e); //$NON-NLS-1$
			return new CLIFileSystemClientException(status);
		} else{
			// Any other exception is passed to the constructor directly, so its status code comes
			// from that constructor.
			return new CLIFileSystemClientException(e);
		}				
	}

	public static boolean useLegacyReturnCodes() {
		// Only the exact, case-sensitive string "true" turns this on; an unset property defaults
		// to "false".
		return System.getProperty("jazz.scm.cli.legacy.return.codes.enable", Boolean.FALSE.toString()).equals(Boolean.TRUE.toString());
	}

	public static boolean useLegacyDeliverWithComponentFlows() {
		// Same rule as useLegacyReturnCodes, but for its own property.
		return System.getProperty("jazz.scm.cli.legacy.deliver.componentFlows", Boolean.FALSE.toString()).equals(Boolean.TRUE.toString());
	}

}
