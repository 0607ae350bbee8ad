/*
 * Prints JSON objects fetched batch by batch, either through a JSONPrinter when JSON output is
 * enabled in the configuration or, in text mode, by handing each object to a caller-supplied
 * consumer, with headers and messages going to the configuration's output stream. printChangeSets
 * resolves each batch of change-set ids to DTOs, jsonizes them and prints each one, while
 * printList prints ready-made objects. Both loop until a batch comes back empty and show the
 * not-found message only when the first batch is empty. Both close the JSON structure in a finally
 * block. The repository, header and not-found setters must be called before printing to take
 * effect.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.PendingChangesUtil.PendingChangesOptions;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmVersionableIdentifier;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class BatchingPrinter {
    
    /**
     * The printing loops stop at the first empty list, so an implementation signals exhaustion by
     * returning an empty list; hasMore is not consulted by the loops in this class.
     */
    public static interface BatchProvider<T> {
        public List<T> nextBatch() throws FileSystemException;
        
        public boolean hasMore();
        
        /**
         * The first nextBatch returns the list itself and every later call returns an empty list,
         * so a printing loop makes one pass, or none if the list is empty.
         */
        public static <T> BatchProvider<T> fromList(List<T> list) {
            return new BatchProvider<T>() {
                private boolean done = false;
                @Override
                public List<T> nextBatch() throws FileSystemException {
                    if (done) {
                        return Collections.emptyList();
                    }
                    done = true;
                    return list;
                }
                
                @Override
                public boolean hasMore() {
                    return false;
                }
            };
        }
        
        /**
         * Each nextBatch pulls one batch from this provider and maps its items; an empty source
         * batch maps to an empty list, so the end of the data still stops the loops.
         */
        public default <U> BatchProvider<U> map(Function<T, U> mapper) throws FileSystemException {
            BatchProvider<T> original = this;
            return new BatchProvider<U>() {
                @Override
                public List<U> nextBatch() throws FileSystemException {
                    return original.nextBatch().stream().map(mapper).collect(Collectors.toList());
                }
                
                @Override
                public boolean hasMore() {
                    return original.hasMore();
                }
            };
        }
    }
    
    /**
     * Supplies the repository URI and the version id map for change sets; the two-argument
     * constructor leaves it null until setRepository is called, and printChangeSets needs it set.
     */
    protected ITeamRepository repo;
    
    private IScmClientConfiguration config;
    private PendingChangesOptions options;
    private IFilesystemRestClient client;
    private String header;
    private String notFound;
    
    /**
     * Non-null only when JSON output was enabled at construction; every output method branches on
     * it to choose JSON or text.
     */
    private JSONPrinter printer;
    /**
     * Receives each object in text mode; if null, objects are dropped without output.
     */
    private Consumer<JSONObject> objectPrinter;

    public BatchingPrinter(ITeamRepository repo, IFilesystemRestClient client, PendingChangesOptions options, IScmClientConfiguration config,
            Consumer<JSONObject> objectPrinter) {
        this.repo = repo;
        this.config = config;
        this.options = options;
        this.client = client;
        this.objectPrinter = objectPrinter;
        // The JSON-or-text choice is fixed here, whereas printMessage rechecks the configuration
        // on each call.
        this.printer = config.isJSONEnabled() ? new JSONPrinter(config) : null;
    }

    /**
     * Leaves repo, client and options null, which suits printList but not printChangeSets.
     */
    public BatchingPrinter(IScmClientConfiguration config,
            Consumer<JSONObject> objectPrinter) {
        this.config = config;
        this.objectPrinter = objectPrinter;
        this.printer = config.isJSONEnabled() ? new JSONPrinter(config) : null;
    }
    
    public void setRepository(ITeamRepository repo) {
        this.repo = repo;
    }
    
    public void setNotFoundMessage(String message) {
        this.notFound = message;
    }
    
    public void setHeader(String headerMessage) {
        this.header = headerMessage;
    }
    
    /**
     * The finally block calls end() even if fetching or converting a batch throws, so the opened
     * JSON structure is still finished.
     */
    public void printChangeSets(BatchProvider<String> provider, ChangeSetStateFactory stateFactory) throws FileSystemException {
        try {
            beginObject();
            beginList(Messages.PendingChangesUtil_49, "changes"); //$NON-NLS-1$
            List<String> changeSets = provider.nextBatch();
            // In JSON mode printMessage prints nothing, so an empty result yields just the empty
            // array.
            if (changeSets.isEmpty() && notFound != null) {
                printMessage(notFound);
            }
            
            while (!changeSets.isEmpty()) {
                // Each batch goes ids to DTOs, then a version id map for that batch, then a JSON
                // array, so only one batch is held at a time.
                List<ChangeSetSyncDTO> csList = getChangeSetDTOs(changeSets);
                Map<String, ScmVersionableIdentifier> versionIds = PendingChangesUtil.buildVersionIdMap(repo, csList, options, config);
                JSONArray array = JSONPrintUtil.jsonizeChangSets(csList, stateFactory, options, client, config, null, versionIds, null);
                for (Object changeSet : array) {
                    print((JSONObject) changeSet);
                }
                
                // An empty next batch ends the loop.
                changeSets = provider.nextBatch();
            }
        } finally {
            end();
        }
    }

    /**
     * Unlike printChangeSets, it opens no outer object and closes only the list, so the caller
     * owns any enclosing structure; the header comes from setHeader.
     */
    public void printList(String key, BatchProvider<JSONObject> provider) throws FileSystemException {
        try {
            beginList(header, key);
            List<JSONObject> objects = provider.nextBatch();
            if (objects.isEmpty() && notFound != null) {
                printMessage(notFound);
            }
            
            while (!objects.isEmpty()) {
                for (JSONObject json : objects) {
                    print(json);
                }
                objects = provider.nextBatch();
            }
        } finally {
            endList();
        }
    }
    
    protected void printObject(JSONObject json) {
        if (objectPrinter != null) {
            objectPrinter.accept(json);
        }
    }
    
    /**
     * Takes any object, not only change sets, despite the parameter name.
     */
    private void print(JSONObject changeSet) {
        if (printer != null) {
            printer.print(changeSet);
        } else {
            printObject(changeSet);
        }
    }
    
    /**
     * The three flags passed come from the change, OSLC link and unchanged-files printer options.
     */
    private List<ChangeSetSyncDTO> getChangeSetDTOs(List<String> changeSets) throws FileSystemException {
        return PendingChangesUtil.getChangeSets2(repo.getRepositoryURI(), null, null, changeSets,
                options.isPrinterEnabled(PendingChangesOptions.CHANGE), options.isPrinterEnabled(PendingChangesOptions.OSLC_LINK), options.isPrinterEnabled(PendingChangesOptions.INCLUDE_UNCHANGED_FILES),
                client, config);
    }
    
    
    /**
     * In JSON mode the header is ignored and the key names the array; in text mode the key is
     * ignored and a null header prints nothing.
     */
    public void beginList(String header, String key) {
        if (printer != null) {
            printer.beginArray(key);
        } else if (header != null) {
            config.getOutputStream().println(header);
        }
    }
    
    public void endList() {
        if (printer != null) {
            printer.endArray();
        }
    }
    
    public void end() {
        if (printer != null) {
            printer.end();
        }
    }
    
    public void beginObject(String header) {
        if (printer != null) {
            printer.beginObject();
        } else if (header != null) {
            config.getOutputStream().println(header);
        }
    }
    
    public void beginObject() {
        if (printer != null) {
            printer.beginObject();
        }
    }
    
    public void endObject() {
        if (printer != null) {
            printer.endObject();
        }
    }
    
    public void printJSON(String name, Object value) {
        if (printer != null) {
            printer.print(name, value);
        }
    }
    
    public void printJSONEntries(JSONObject json) {
        if (printer != null) {
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                printer.print(entry.getKey(), entry.getValue());
            }
        }
    }
    
    /**
     * Checks the configuration instead of the printer field, and stays silent in JSON mode so only
     * JSON is emitted.
     */
    public void printMessage(String message) {
        if (!config.isJSONEnabled()) {
            config.getOutputStream().println(message);
        }
    }
}
