package com.ibm.team.filesystem.cli.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.ibm.team.filesystem.client.internal.rest.RepositoryRestCalls;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGuessRepositoryURI;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogin;
import com.ibm.team.filesystem.client.rest.parameters.ParmsLogout;
import com.ibm.team.filesystem.client.rest.parameters.ParmsTeamRepository;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.internal.rest.client.core.TeamRepositoryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.RepositoryModel;
import com.ibm.team.repository.client.internal.RepositoryModel.Component;
import com.ibm.team.repository.client.internal.RepositoryModel.Contributor;
import com.ibm.team.repository.client.internal.RepositoryModel.FileState;
import com.ibm.team.repository.client.internal.RepositoryModel.Workspace;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.AuthenticationException;

/**
 * The repository calls of the filesystem REST client (login as the daemon does it, the known
 * repositories, workspace details) and a download of content that may not be read, against a model.
 */
public class RepositoryRestCallsTest {

    private final RepositoryRestCalls calls = new RepositoryRestCalls();

    private static ParmsLogin login(String uri, String user, String password) {
        ParmsLogin parms = new ParmsLogin();
        parms.repositoryUrl = uri;
        parms.userId = user;
        parms.password = password;
        return parms;
    }

    @Test
    public void loginLogoutAndWhoIsLoggedIn() throws Exception {
        String uri = "https://rest-login.test/ccm";
        Contributor carol = RepositoryModel.forUri(uri).addContributor("carol", "Carol", "pw");
        try {
            calls.postLogin(login(uri, "carol", "nope"), null);
            fail();
        } catch (AuthenticationException e) {
            // a wrong password is an authentication failure
        }
        ParmsTeamRepository repo = new ParmsTeamRepository();
        repo.repositoryUrl = uri + "/";
        assertNull(calls.getTeamRepository(repo, null).getContributorItemIdLoggedInContributor());
        calls.postLogin(login(uri, "carol", "pw"), null);
        TeamRepositoryDTO dto = calls.getTeamRepository(repo, null);
        assertEquals(carol.getItemId().getUuidValue(), dto.getContributorItemIdLoggedInContributor());
        assertEquals("carol", dto.getUserId());
        assertEquals(uri, calls.getGuessRepositoryURI(guess(dto.getRepositoryId()), null));
        ParmsLogout logout = new ParmsLogout();
        logout.repositoryUrl = uri;
        calls.postLogout(logout, null);
        assertNull(calls.getTeamRepository(repo, null).getUserId());
    }

    private static ParmsGuessRepositoryURI guess(String id) {
        ParmsGuessRepositoryURI parms = new ParmsGuessRepositoryURI();
        parms.repositoryId = id;
        return parms;
    }

    @Test
    public void workspaceDetailsReportAMissingWorkspaceAsAnError() throws Exception {
        String uri = "https://rest-details.test/ccm";
        RepositoryModel model = RepositoryModel.forUri(uri);
        Contributor dan = model.addContributor("dan", "Dan", "pw");
        Workspace ws = model.addWorkspace("dan-ws", dan, model.addComponent("Lib", dan));
        ParmsGetWorkspaceDetails parms = new ParmsGetWorkspaceDetails();
        parms.workspaces = new ParmsGetWorkspace[] {
                new ParmsGetWorkspace(new ParmsWorkspace(uri, ws.getItemId().getUuidValue()), true, true),
                new ParmsGetWorkspace(new ParmsWorkspace(uri, UUID.generate().getUuidValue()), true, true) };
        try {
            calls.postGetWorkspaceDetails(parms, null);
            fail();
        } catch (TeamRepositoryException e) {
            // not logged in
        }
        calls.postLogin(login(uri, "dan", "pw"), null);
        GetWorkspaceDetailsResultDTO result = calls.postGetWorkspaceDetails(parms, null);
        assertEquals("Lib", result.getWorkspaceDetails().get(0).getComponents().get(0).getName());
        assertEquals(1, result.getErrors().size());
    }

    @Test
    public void downloadOfRestrictedContentIsAPermissionFailure() throws Exception {
        String uri = "https://rest-content.test/ccm";
        RepositoryModel model = RepositoryModel.forUri(uri);
        Contributor erin = model.addContributor("erin", "Erin", "pw");
        Component comp = model.addComponent("Lib", erin);
        Workspace ws = model.addWorkspace("erin-ws", erin, comp);
        FileState secret = model.addFileState(ws, comp, "/secret.txt", "x", FileLineDelimiter.LINE_DELIMITER_LF);
        model.restrict(secret);
        calls.postLogin(login(uri, "erin", "pw"), null);
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);
        try {
            RepoUtil.httpDownloadFile(repo, ws.getItemId().getUuidValue(), comp.getItemId().getUuidValue(), secret,
                    new ByteArrayOutputStream(), null);
            fail();
        } catch (CLIFileSystemClientException e) {
            assertTrue(e.getMessage(), e.getStatus().getCode() == StatusHelper.permissionFailure("x").getStatus().getCode());
        }
    }
}
