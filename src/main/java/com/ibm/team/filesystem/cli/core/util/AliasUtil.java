package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.CommandLineCore;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.internal.ScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IAlias;
import com.ibm.team.filesystem.cli.core.subcommands.IAliasRegistry;
import com.ibm.team.filesystem.cli.core.subcommands.IUuidAliasRegistry;
import com.ibm.team.filesystem.cli.core.util.RepoUtil.ItemType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;

import org.eclipse.osgi.util.NLS;

/**
 * Static helpers that format an item reference as alias text, uuid text, or both, as IAliasOptions
 * selects.
 */
public abstract class AliasUtil {

    public interface IAliasOptions {
        public boolean showUuid();
        public boolean showAlias();
        public IClientConfiguration getClientConfiguration();
    }
    
    /**
     * Returns an alias (and full uuid) string for the specified itemHandle and itemType
     */
    
    public static String alias(IItemHandle itemHandle, String repositoryUrl, ItemType itemType) {
        // Delegates with the handle's item id, so the alias follows the item rather than the
        // handle instance.
        return alias(itemHandle.getItemId(), repositoryUrl, itemType);
    }
    
    /**
     * Returns an alias (and full uuid) string for the specified uuid, repositoryUrl and itemType
     */
    
    public static String alias(String uuidString, String repositoryUrl, ItemType itemType) {
        // Parses the string form and continues with the UUID overload.
        return AliasUtil.alias(UUID.valueOf(uuidString), repositoryUrl, itemType);
    }

    /**
     * Returns an alias (and full uuid) string for the specified uuid, repositoryUrl and itemType
     * 
     * Uses the default IAliasOptions via the singleton CommandLineCore.getConfig().getAliasConfig()  
     */
    
    public static String alias(UUID uuid, String repositoryUrl, ItemType itemType) {
        // Reads the global alias options on every call, so the options in effect at call time
        // apply.
        IAliasOptions opts = CommandLineCore.getConfig().getAliasConfig();
        return alias(opts, uuid, repositoryUrl, itemType);
    }
    
    /**
     * Returns an alias (and full uuid) string for the specified options, uuid, repositoryUrl, and itemType
     */
    
    public static String alias(IAliasOptions opts, UUID uuid, String repositoryUrl, ItemType itemType) {
        // assemble the alias and uuid strings using format patterns then will bind to final return string
        String aliasString = "";  /*$NON-NLS-$*/
        String uuidString = "";   /*$NON-NLS-$*/
        
        // if both alias and uuid are turned off (set to false) then return an empty string ""
        if (!opts.showAlias() && !opts.showUuid()) {
            // Neither part is shown, so return before the registry is touched; no alias gets
            // created in this case.
            return "";  /*$NON-NLS-$*/
        }
        
        // create/get Alias Registry
        if (opts.showAlias()) {
            // The cast requires the client configuration to be a ScmClientConfiguration; any other
            // implementation throws ClassCastException.
            IAliasRegistry reg = ((ScmClientConfiguration)opts.getClientConfiguration()).getAliasRegistry();
            IUuidAliasRegistry.IUuidAlias alias;
            try {
                // Lookup comes first and an alias is created only when none exists, so repeated
                // calls for one uuid and repository reuse one alias.
                alias = reg.findAliasByUuid(uuid, repositoryUrl);
            } catch (IUuidAliasRegistry.NoSuchAliasException e) {
                alias = reg.createAliasFor(uuid, repositoryUrl, itemType);
            }
            aliasString = alias.getMonicker();
        }
        
        if (opts.showUuid()) {
            uuidString = uuid.getUuidValue();
        }
        
        // Only when both parts are shown is AliasUtil_2 used; AliasUtil_8 receives one empty
        // argument and must read correctly with it.
        if (opts.showAlias() && opts.showUuid()) {
            return NLS.bind(Messages.AliasUtil_2, aliasString, uuidString);
        }
        return NLS.bind(Messages.AliasUtil_8, aliasString, uuidString);
    }

    /**
     * Variant of alias for the specified options, uuid, repositoryUrl and itemType
     * that binds with the AliasUtil_9 and AliasUtil_10 patterns.
     *   
     * @param opts
     * @param uuid
     * @param repositoryUrl
     * @param itemType
     * @return
     */
    public static String aliasNoParen(IAliasOptions opts, UUID uuid, String repositoryUrl, ItemType itemType) {
        // assemble the alias and uuid strings using format patterns then will bind to final return string
        String aliasString = "";  /*$NON-NLS-$*/
        String uuidString = "";   /*$NON-NLS-$*/
        
        // if both alias and uuid are turned off (set to false) then return an empty string ""
        if (!opts.showAlias() && !opts.showUuid()) {
            return "";  /*$NON-NLS-$*/
        }
        
        // create/get Alias Registry
        if (opts.showAlias()) {
            IAliasRegistry reg = ((ScmClientConfiguration)opts.getClientConfiguration()).getAliasRegistry();
            IUuidAliasRegistry.IUuidAlias alias;
            try {
                alias = reg.findAliasByUuid(uuid, repositoryUrl);
            } catch (IUuidAliasRegistry.NoSuchAliasException e) {
                alias = reg.createAliasFor(uuid, repositoryUrl, itemType);
            }
            aliasString = alias.getMonicker();
        }
        
        if (opts.showUuid()) {
            uuidString = uuid.getUuidValue();
        }
        
        // Same steps as alias(), bound to AliasUtil_9 and AliasUtil_10; keep the two methods in
        // step.
        if (opts.showAlias() && opts.showUuid()) {
            return NLS.bind(Messages.AliasUtil_9, aliasString, uuidString);
        }
        return NLS.bind(Messages.AliasUtil_10, aliasString, uuidString);
    }
    
    /**
     * Convenience method for alias. This is for use with String id, String repositoryUrl, and ItemType.
     * NOTE: Where possible the UUID should be used instead of the String UUID
     *   
     * @param opts
     * @param id
     * @param repositoryUrl
     * @param itemType
     * @return
     */
    public static String alias(IAliasOptions opts, String id, String repositoryUrl, ItemType itemType) {
        // assemble the alias and uuid strings using format patterns then will bind to final return string
        String aliasString = "";  /*$NON-NLS-$*/
        String idString = "";   /*$NON-NLS-$*/
        
        // if both alias and uuid are turned off (set to false) then return an empty string ""
        if (!opts.showAlias() 
                && !opts.showUuid()) {
            return "";  /*$NON-NLS-$*/
        }
        
        // create/get Alias Registry
        if (opts.showAlias()) {
            // get an instance of the Alias registry and check to see if alias is there or try to create one
            IAliasRegistry reg = ((ScmClientConfiguration)opts.getClientConfiguration()).getAliasRegistry();
            IAlias alias;
            try {
                // Lookup uses the raw id string, so no UUID parsing happens here.
                alias = reg.findAliasById(id, repositoryUrl);
            } catch (IUuidAliasRegistry.NoSuchAliasException e) {
                alias = reg.createAliasFor(id, repositoryUrl, itemType);
            }
            aliasString = alias.getMonicker();
        }
        
        // The id is printed exactly as given; nothing checks that it is a uuid.
        if (opts.showUuid()) {
            /* assume that id is uuid */
            idString = id;
        }
        
        if (opts.showAlias() && opts.showUuid()) {
            return NLS.bind(Messages.AliasUtil_2, aliasString, idString);
        }
        return NLS.bind(Messages.AliasUtil_8, aliasString, idString);
    }

    public static String selector(String itemId, UUID uuid, String repositoryUrl, ItemType type) {
        return selector(CommandLineCore.getConfig().getAliasConfig(), itemId, uuid, repositoryUrl, type);
    }

    public static String selector(int position, UUID uuid, String repositoryUrl, ItemType type) {
        return selector(CommandLineCore.getConfig().getAliasConfig(), position, uuid, repositoryUrl, type);
    }

    public static String selector(int position, String itemName, UUID uuid, String repositoryUrl, ItemType type) {
        IAliasOptions opts = CommandLineCore.getConfig().getAliasConfig();
        return selector(opts, position, itemName, uuid, repositoryUrl, type);
    }

    public static String selector(IAliasOptions opts, String itemId, UUID uuid, String repositoryUrl, ItemType type) {
        String alias = null;
        // Any failure in lookup or creation is swallowed, leaving alias null so the item id alone
        // is used. When both options are off, alias() returns "" rather than null, so AliasUtil_4
        // gets an empty alias.
        try {
            alias = alias(opts, uuid, repositoryUrl, type);
        } catch (Exception ex) {
            // Ignore
        }
        if (alias == null) {
            return NLS.bind(Messages.AliasUtil_3, itemId);
        }
        return NLS.bind(Messages.AliasUtil_4, alias, itemId);
    }
    
    public static String selector(IAliasOptions opts, int position, UUID uuid, String repositoryUrl, ItemType type) {
        String alias = null;
        try {
            alias = alias(opts, uuid, repositoryUrl, type);
        } catch (Exception ex) {
            // Ignore
        }
        if (alias == null) {
            // Without an alias the selector is just the position, e.g. 3 gives "3".
            return Integer.toString(position);
        }
        return NLS.bind(Messages.AliasUtil_5, alias, Integer.toString(position));
    }
    
    public static String selector(IAliasOptions opts, int position, String itemName, UUID uuid, String repositoryUrl, ItemType type) {
        String alias = null;
        try {
            alias = alias(opts, uuid, repositoryUrl, type);
        } catch (Exception ex) {
            // Ignore
        }
        // A null itemName puts the uuid value in its place and drops any alias that was found.
        if (itemName == null) {
            return NLS.bind(Messages.AliasUtil_6, Integer.valueOf(position), uuid.getUuidValue());
        } 
        if (alias == null) {
            return NLS.bind(Messages.AliasUtil_6, Integer.valueOf(position), itemName);
        }
        // Three arguments, so the array form of NLS.bind is used.
        return NLS.bind(Messages.AliasUtil_7, new String[] {alias, Integer.toString(position), itemName});
    }
    
    /**
     * A version of the selector() method that takes no params; it binds Messages.AliasUtil_NO_ID and
     * Messages.AliasUtil_NO_NAME, together with the invalid alias and/or uuid placeholders when the
     * alias options show them.
     * @return
     */
    public static String selectorWithNoIdAndName() {
        IAliasOptions opts = CommandLineCore.getConfig().getAliasConfig();
        // Neither option set leaves this null and selects the two-argument AliasUtil_6 pattern
        // below.
        String aliasAndOrUuid = null; // stays null when neither alias nor uuid is shown
        
        // generate the middle part of the string from the invalid alias and/or invalid uuid placeholders
        if (opts.showAlias() && opts.showUuid()) {
            aliasAndOrUuid = NLS.bind(Messages.AliasUtil_2, Messages.AliasUtil_DISPLAY_INVALID_ALIAS, Messages.AliasUtil_DISPLAY_INVALID_UUID);
        } else if (opts.showAlias()) {
            aliasAndOrUuid = NLS.bind(Messages.AliasUtil_11,Messages.AliasUtil_DISPLAY_INVALID_ALIAS);
        } else if (opts.showUuid()) {
            aliasAndOrUuid = NLS.bind(Messages.AliasUtil_11, Messages.AliasUtil_DISPLAY_INVALID_UUID);
        }
        
        // now return the selector, with the alias/uuid part assembled above if any
        if (aliasAndOrUuid == null) {
            return NLS.bind(Messages.AliasUtil_6, Messages.AliasUtil_NO_ID, Messages.AliasUtil_NO_NAME);
        } else {
            return NLS.bind(Messages.AliasUtil_7, new String[]{aliasAndOrUuid, Messages.AliasUtil_NO_ID, Messages.AliasUtil_NO_NAME});
        }
    }    
}
