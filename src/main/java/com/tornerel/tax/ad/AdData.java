/*
 * Plain holder for one parsed ad, with public fields and matching getters. The material and the
 * template are nested types, and any field may be null when the ad did not set it.
 */
package com.tornerel.tax.ad;

import java.util.List;

/** One parsed ad: its ids, placement, template and material, as AdRequest reads them. */
public class AdData {
    public String primaryId;
    public String secondaryId;
    public String placement;
    public AdTemplate template;
    public AdMaterial material;

    public String getPrimaryId() {
        return primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public String getPlacement() {
        return placement;
    }

    public AdTemplate getTemplate() {
        return template;
    }

    public AdMaterial getMaterial() {
        return material;
    }

    /** The ad's material; each creative is a material of its own. */
    public static class AdMaterial {
        public String admType;
        /**
         * Each creative is itself an AdMaterial, so creatives can nest to any depth; null when
         * unset.
         */
        public List<AdMaterial> creatives;

        public String getAdmType() {
            return admType;
        }

        /**
         * Returns the held list itself, not a copy, so changes made to it show in this material.
         */
        public List<AdMaterial> getCreatives() {
            return creatives;
        }
    }

    public static class AdTemplate {
        public Config config;

        public Config getConfig() {
            return config;
        }

        public static class Config {
            public String configToken;

            /**
             * Reached as getTemplate().getConfig().getConfigToken(); any step may be null, so
             * callers check each one.
             */
            public String getConfigToken() {
                return configToken;
            }
        }
    }
}
