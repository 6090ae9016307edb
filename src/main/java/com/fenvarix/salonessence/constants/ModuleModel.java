/*
 * App-side module model that keeps its own id and name fields and overrides the library getters to
 * return them.
 */
package com.fenvarix.salonessence.constants;

public class ModuleModel extends com.fenvarix.wacclientlib.constants.ModuleModel {
	private int module_id;
	private String module_name;

	@Override
	public int getModule_id() {
		return module_id;
	}

	public void setModule_id(int module_id) {
		this.module_id = module_id;
	}

	@Override
	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}
}
