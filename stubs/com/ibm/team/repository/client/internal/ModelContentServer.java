/* Stand-in for the team repository server's content service and the client's raw REST access to it:
 * an HTTP server on the loopback address that serves the content of the file states of the
 * in-memory models (RepositoryModel), and a raw REST client that sends a request for a URI under a
 * repository URI to that server. Answers: 200 with the content (stored platform line ends turned
 * into the requested delimiter), 403 for content that may not be read, 410 for deleted content,
 * 404 for anything else. */
package com.ibm.team.repository.client.internal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.repository.client.internal.RepositoryModel.FileState;
import com.ibm.team.repository.client.internal.RepositoryModel.Versionable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

final class ModelContentServer {

	private static final String CONTENT_SERVICE = "/service/com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService/"; //$NON-NLS-1$

	private static ServerSocket server;

	private ModelContentServer() {
	}

	/** The port of the server, started on first use. */
	private static synchronized int port() throws IOException {
		if (server == null) {
			ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				while (!s.isClosed()) {
					try (Socket socket = s.accept()) {
						handle(socket);
					} catch (IOException e) {
						// the client went away: serve the next one
					}
				}
			}, "repository content server"); //$NON-NLS-1$
			t.setDaemon(true);
			t.start();
			server = s;
		}
		return server.getLocalPort();
	}

	/** A raw REST client for URIs under the repository's URI. */
	static ITeamRawRestServiceClient client(ModelTeamRepository repo) {
		return uri -> new Connection(repo, uri);
	}

	/** Answers one GET request: "GET /m<model index>/service/...?itemId=...&stateId=... HTTP/1.1". */
	private static void handle(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = in.readLine();
		for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
			// headers are not needed
		}
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" "); //$NON-NLS-1$
		int status = 404;
		byte[] body = new byte[0];
		try {
			URI request = new URI(parts.length == 3 && "GET".equals(parts[0]) ? parts[1] : "/"); //$NON-NLS-1$ //$NON-NLS-2$
			String path = request.getRawPath();
			int slash = path.indexOf('/', 1);
			RepositoryModel model = slash > 2 && path.startsWith("/m") //$NON-NLS-1$
					? RepositoryModel.byIndex(Integer.parseInt(path.substring(2, slash))) : null;
			if (model != null && path.startsWith(CONTENT_SERVICE, slash)) {
				String[] context = path.substring(slash + CONTENT_SERVICE.length()).split("/"); //$NON-NLS-1$
				Map<String, String> query = query(request.getRawQuery());
				Versionable v = model.state(UUID.valueOf(query.get("stateId"))); //$NON-NLS-1$
				boolean inContext = context.length == 2 && v != null
						&& v.getItemId().getUuidValue().equals(query.get("itemId")) //$NON-NLS-1$
						&& ("-".equals(context[1]) || v.getComponent().getItemId().getUuidValue().equals(context[1])); //$NON-NLS-1$
				if (inContext && v instanceof FileState) {
					FileState file = (FileState) v;
					if (file.isRestricted()) {
						status = 403;
					} else if (file.isContentDeleted() || file.bytes() == null) {
						status = 410;
					} else {
						status = 200;
						body = content(file, query.get("platformLineDelimiter")); //$NON-NLS-1$
					}
				}
			}
		} catch (URISyntaxException | IllegalArgumentException e) {
			status = 404;
		}
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
		out.write(body);
		out.flush();
	}

	private static byte[] content(FileState file, String delimiter) {
		byte[] bytes = file.bytes();
		if (file.getContent().getLineDelimiter() != FileLineDelimiter.LINE_DELIMITER_PLATFORM || delimiter == null) {
			return bytes;
		}
		String text = new String(bytes, StandardCharsets.UTF_8);
		if ("CRLF".equals(delimiter)) { //$NON-NLS-1$
			text = text.replace("\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("CR".equals(delimiter)) { //$NON-NLS-1$
			text = text.replace('\n', '\r');
		}
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) { //$NON-NLS-1$
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return result;
	}

	/** One request, sent to the loopback server in place of the repository's host. */
	private static final class Connection implements ITeamRawRestServiceClient.IRawRestClientConnection {
		private final ModelTeamRepository repo;
		private final URI uri;
		private Response response;

		Connection(ModelTeamRepository repo, URI uri) {
			this.repo = repo;
			this.uri = uri;
		}

		@Override
		public Response doGet() throws TeamRepositoryException {
			repo.checkLoggedIn();
			String repoKey = RepositoryModel.key(repo.getRepositoryURI());
			String key = RepositoryModel.key(uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath()); //$NON-NLS-1$
			if (!key.startsWith(repoKey + "/")) { //$NON-NLS-1$
				throw new TeamRepositoryException("Not a URI of " + repo.getRepositoryURI() + ": " + uri); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				URL url = new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() //$NON-NLS-1$ //$NON-NLS-2$
						+ "/m" + repo.getModel().getIndex() + key.substring(repoKey.length()) //$NON-NLS-1$
						+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())); //$NON-NLS-1$ //$NON-NLS-2$
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				int status = http.getResponseCode();
				InputStream in = status == 200 ? http.getInputStream() : http.getErrorStream();
				InputStream body = in != null ? in : new ByteArrayInputStream(new byte[0]);
				response = new Response() {
					@Override
					public int getStatusCode() {
						return status;
					}

					@Override
					public InputStream getResponseStream() {
						return body;
					}
				};
			} catch (IOException e) {
				throw new TeamRepositoryException(e.getMessage(), e);
			}
			if (response.getStatusCode() != 200) {
				throw new TeamRepositoryException("HTTP " + response.getStatusCode() + " for " + uri); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return response;
		}

		@Override
		public Response getResponse() {
			return response;
		}
	}
}
