package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.SubcommandLoader;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Defines one subcommand. The definition contains basic information like the
 * name of the subcommand or descriptive help text. Subcommands can be loaded with
 * {@link #loadSubcommand()}.
 */
public interface ISubcommandDefinition {

	/**
	 * Thrown by loadSubcommand. It keeps the original cause and the name of the subcommand that
	 * failed, so the error can name it.
	 */
	public static final class LoadSubcommandException extends Exception {
		private static final long serialVersionUID = 5460487952425245289L;
		private final String subcommand;

		public LoadSubcommandException(String subcommand, Throwable reason) {
			super(reason);
			this.subcommand = subcommand;
		}
		
		public String getSubcommand() {
			return subcommand;
		}
	}
	
	/**
	 * Same shape as LoadSubcommandException, but thrown when getOptions cannot load a subcommand's
	 * options.
	 */
	public static final class LoadOptionsException extends Exception {
		private static final long serialVersionUID = 5460487952425245289L;
		private final String subcommand;

		public LoadOptionsException(String subcommand, Throwable reason) {
			super(reason);
			this.subcommand = subcommand;
		}
		
		public String getSubcommand() {
			return subcommand;
		}
	}
	
	public String getFullSubcommandName();

	public String[] getAliases();
	
	public String getShortHelp();
	
	/**
	 * Load a subcommand.
	 * 
	 * @return the subcommand
	 * @throws LoadSubcommandException if the subcommand could not be loaded
	 */
	public ISubcommand loadSubcommand() throws LoadSubcommandException, IllegalArgumentException;
	
	/**
	 * @return the subcommand's options
	 * @throws LoadOptionsException if the options could not be loaded
	 */
	public Options getOptions() throws LoadOptionsException, ConflictingOptionException;

	public String getModuleName();
	
	public String getParentId();

	public ISubcommandDefinition getParent();
	
	public List<ISubcommandDefinition> getAncestors();

	/**
	 * @return the identifier for this command
	 */
	public String getId();

	/**
	 * True when this definition groups child subcommands rather than standing alone. Its children
	 * are reached through getChild and getChildren.
	 */
	public boolean isParent();
	
	public ISubcommandDefinition getChild(String alias);
	
	public Collection<ISubcommandDefinition> getChildren();

	/**
	 * @return whether this subcommand will be listed in the help listing
	 */
	public boolean showInHelpListing();

	/**
	 * The loader used to load this definition.
	 * @return the loader
	 */
	public SubcommandLoader getLoader();

	/**
	 * Reads an attribute of the subcommand's extension element, such as "class" or "initpolicy".
	 * A missing attribute is reported on the loader's print stream as a missing required attribute.
	 * @param attrName the attribute name
	 * @return the attribute value, or null if it is not set
	 */
	public String getAttr(String attrName);

	/**
	 * @return the extension element that declares this subcommand
	 */
	public IConfigurationElement getConfigurationElement();

	/**
	 * A deprecated subcommand is still loaded but is passed over when looking a definition up by
	 * its class.
	 * @return whether the extension element sets the deprecated attribute to true
	 */
	public boolean isDeprecated();
}
