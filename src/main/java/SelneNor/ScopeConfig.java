/*
 * Bundles a global and a default scope, their link lists and four permission switches.
 */
package SelneNor;

import java.util.List;

class ScopeConfig {
    public ScopeRef globalScope;
    public List<ColumnMapping> globalLinks;
    public ScopeRef defaultScope;
    public List<ScopeLink> defaultLinks;
    
    public boolean allowRead;
    public boolean allowWrite;
    public boolean allowCreate;
    public boolean allowDelete;
    
    /**
     * Get the appropriate scope based on mode.
     */
    public ScopeRef getScope(String mode) {
        // Only the mode GLOBAL, in any letter case, selects globalScope; null or any other mode
        // yields defaultScope.
        return (mode != null && mode.equalsIgnoreCase("GLOBAL")) 
            ? globalScope 
            : defaultScope;
    }
}
