package com.fenvarix.salonessence.constants;

// A salon module (module_id, module_name) as the library models it.
public class ModuleModel extends com.fenvarix.wacclientlib.constants.ModuleModel {
}
