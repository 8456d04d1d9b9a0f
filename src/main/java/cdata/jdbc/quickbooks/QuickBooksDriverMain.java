/*
 * Command-line entry point. It parses the arguments, handles whichever of the hostname, version,
 * about and install options comes first in that order, and returns. With none of them, it passes
 * the parsed options to CommandLine.dispatch with a new CommandHandler. Any exception prints its
 * message and ends the process with status -1.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AliasRegistry;
import SelneNor.CommandHandler;
import SelneNor.CommandLine;
import SelneNor.LicenseUtils;

import java.io.InputStreamReader;

public class QuickBooksDriverMain {

    public static void main(String[] args) {
        try {
            AliasRegistry aliasRegistry = CommandLine.parse(args);
            if (aliasRegistry.hasEntry(CommandLine.HOSTNAME_OPTION)) {
                // The placeholder hostname is kept when the lookup fails, so a node id is still
                // computed and printed, followed by the lookup error.
                String hostname = "00000000";
                Exception getHostException = null;
                try {                
                  hostname = LicenseUtils.LIC_GETHOSTNAME();
                } catch (Exception e) {
                  getHostException = e;                
                }
                String nodeid = LicenseUtils.LIC_GETNODEID(hostname);
                System.out.println("Hostname: " + hostname + "\tNodeId: " + nodeid);
                if(getHostException != null)
                  System.out.println("Error getting hostname: " + getHostException.getMessage());                
                return;
            }

            if (aliasRegistry.hasEntry(CommandLine.VERSION_OPTION)) {
                System.out.println(6254);
                return;
            }

            if (aliasRegistry.hasEntry(CommandLine.ABOUT_OPTION)) {
                System.out.println(
                    "\r\nAcme JDBC Driver for QuickBooks 2016 (Build: 16.0.6254.0)\r\n" +
                    "Copyright (c) 2017 Acme Corp. - All rights reserved."
                );
                return;
            }

            if (aliasRegistry.hasEntry(CommandLine.INSTALL_OPTION)) {
                quickbooks2016LicenseInstaller licenseInstaller = new quickbooks2016LicenseInstaller();
                // The installer reads its answers from standard input.
                licenseInstaller.setResponseReader(new InputStreamReader(System.in));
                licenseInstaller.install();
                return;
            }


            CommandLine.dispatch(new CommandHandler(), aliasRegistry, "Acme JDBC Driver For QuickBooks 2016");
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            System.exit(-1);
        }
    }



}
