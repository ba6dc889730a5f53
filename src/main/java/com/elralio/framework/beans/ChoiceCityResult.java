/*
 * Result type with a nested City that holds one name, set only through its constructor.
 */
package com.elralio.framework.beans;

import com.elralio.framework.core.api.KsfcBaseResult;

public class ChoiceCityResult extends KsfcBaseResult {
    public static class City{

        public City(String name) {
            this.name = name;
        }

        public City() {
        }

        private String name;
    }
}
