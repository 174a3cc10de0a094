/*
 * Holds the module list that a module request returns; Gson fills it from the JSON "modules" key.
 */
package com.pelrivo.model;

import java.util.ArrayList;
import java.util.List;

public class ModuleResults {
    public List<Module> modules = new ArrayList<Module>();

    public ModuleResults() {}
    public ModuleResults(List<Module> modules) {
        this.modules = modules;
    }
}
