package com.fenvarix.wacclientlib.constants;

/** One of the salon's modules (a menu, a gallery, a team, specials...): {module_id, module_name}. */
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
