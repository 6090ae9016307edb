/*
 * Read-only holder of a module's numeric id and name; nothing in the class sets them.
 */
package com.fenvarix.wacclientlib.constants;

public class ModuleModel {
    private int module_id;
    private String module_name;

    public int getModule_id() {
        return module_id;
    }

    public String getModule_name() {
        return module_name;
    }
}
