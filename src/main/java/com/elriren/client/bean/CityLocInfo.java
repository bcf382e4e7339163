/*
 * Mirrors a JSON reply shaped like the sample below: a status string plus Result entries, each
 * with a formatted address and Address components carrying long and short names and type tags.
 */
package com.elriren.client.bean;

public class CityLocInfo {


    /**
     * results : [{"address_components":[{"long_name":"海南省","short_name":"海南省","types":["administrative_area_level_1","political"]}],"formatted_address":"海南省办公厅"}]
     * status : OK
     */

    public String status;
    /**
     * Field names copy the JSON keys, underscores included, so name-based decoding matches them
     * directly.
     */
    public Result[] results;

    public class Result {
        /**
         * address_components : [{"long_name":"海南省","short_name":"海南省","types":["administrative_area_level_1","political"]}]
         * formatted_address : 海南省办公厅
         */

        public String formatted_address;
        public Address[] address_components;

    }

    public class Address {
        /**
         * long_name : 海南省
         * short_name : 海南省
         * types : ["administrative_area_level_1","political"]
         */

        public String long_name;
        public String short_name;
        public String[] types;

    }

}
