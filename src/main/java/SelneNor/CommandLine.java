package SelneNor;

import java.io.File;

/**
 * The command line of the driver's jar: options begin with "-" and take the arguments
 * that follow them as values ("-config remoting.ini"). Options are kept without their marks and in
 * lower case (see AliasEntry); known short forms are stored as aliases of their option.
 */
public class CommandLine {
  public static final String HOSTNAME_OPTION = "hostname";
  public static final String VERSION_OPTION = "version";
  public static final String ABOUT_OPTION = "about";
  public static final String INSTALL_OPTION = "install";
  public static final String HELP_OPTION = "help";
  public static final String CONFIG_OPTION = "config";

  /** Options and their short forms. */
  private static final String[][] ALIASES = { { HELP_OPTION, "?" }, { HELP_OPTION, "h" }, { CONFIG_OPTION, "f" } };

  public static AliasRegistry parse(String[] args) throws QbException3 {
    AliasRegistry registry = new AliasRegistry();
    AliasEntry current = null;
    for (String arg : args == null ? new String[0] : args) {
      if (arg == null)
        continue;
      if (isOption(arg)) {
        String name = NameNormalizer.normalize(arg);
        String value = null;
        int eq = name.indexOf('=');
        if (eq > 0) {
          value = arg.substring(arg.indexOf('=') + 1);
          name = name.substring(0, eq);
        }
        if (name.length() == 0)
          throw ErrorFactory2.create("CommandLine", "Invalid option [{0}].", arg);
        current = new AliasEntry(canonicalName(name), name);
        registry.addEntry(current);
        if (value != null)
          current.addValue(value);
      } else {
        if (current == null)
          throw ErrorFactory2.create("CommandLine", "Unexpected argument [{0}]: arguments follow an option.", arg);
        current.addValue(arg);
      }
    }
    return registry;
  }

  /**
   * Runs what the options ask for that the main did not handle itself: the usage text for -help
   * or when no daemon setting is given, else the handler (the remoting daemon) with the settings of
   * the -config file, options of the same name (-protocol, -user, ...) overriding them.
   */
  public static void dispatch(CommandHandler handler, AliasRegistry options, String product) throws Exception {
    boolean configured = options.hasEntry(CONFIG_OPTION);
    for (String setting : CommandHandler.SETTINGS)
      configured |= options.hasEntry(setting);
    if (options.hasEntry(HELP_OPTION) || !configured) {
      System.out.println(usage(product));
      return;
    }
    IniFile config = null;
    if (options.hasEntry(CONFIG_OPTION)) {
      String configFile = options.getFirstValue(CONFIG_OPTION);
      if (StringUtils2.isNullOrEmpty(configFile))
        throw ErrorFactory2.create("CommandLine", "The {0} option needs a file name.", "-" + CONFIG_OPTION);
      if (!new File(configFile).isFile())
        throw ErrorFactory2.create("CommandLine", "The configuration file [{0}] does not exist.", configFile);
      config = IniFile.load(configFile);
    }
    handler.run(config, options, product);
  }

  static String usage(String product) {
    return product + "\r\n"
        + "Usage: java -jar <driver jar> [option]\r\n"
        + "  -hostname        print the host name and the node id used for licensing\r\n"
        + "  -version         print the build number\r\n"
        + "  -about           print the product and copyright\r\n"
        + "  -install         install a license (asks the license server)\r\n"
        + "  -config <file>   run the remoting daemon with the settings of an INI file\r\n"
        + "                   (other options override settings of its [" + CommandHandler.SERVER_SECTION + "] section)\r\n"
        + "  -<setting> <value>  a daemon setting given as an option, without or with -config:\r\n"
        + "                   -protocol TDS|MYSQL -listeningport <port> -user <name> -password <pw>\r\n"
        + "                   -connectionstring \"URL=...;User=...;Password=...\" -datasource <name>\r\n"
        + "                   -maxconnections <n> -keepalive true|false -verbosity <1-3>\r\n"
        + "  -help            print this text";
  }

  private static boolean isOption(String arg) {
    if (arg.length() < 2)
      return false;
    // "-12" is a negative number, not an option; "/x" is a path
    return arg.charAt(0) == '-' && !Character.isDigit(arg.charAt(1));
  }

  private static String canonicalName(String name) {
    for (String[] alias : ALIASES)
      if (alias[1].equals(name))
        return alias[0];
    return name;
  }
}
