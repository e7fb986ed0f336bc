/*
 * Holds the parsed servicer-list response: a status code plus a list of servicers, each an id and
 * a name, both text and starting as "".
 */
package com.ty.kobelco2.plan.model;

import java.util.List;

/**
 * 服务人员列表接口的返回结果 {"root":{"status_code":N,"servicer_list":[...]}}
 */
public class GetServicerListModel {
    private Root root;

    public Root getRoot() {
        return root;
    }

    public class Root {
        private int status_code;
        /**
         * Stays null when the response has no servicer_list; check it before handing it to the
         * adapter.
         */
        private List<ServicerId> servicer_list;

        public int getStatus_code() {
            return status_code;
        }

        public List<ServicerId> getServicer_list() {
            return servicer_list;
        }
    }

    public static class ServicerId {
        /**
         * The id is text, not a number, so compare it with equals.
         */
        private String servicer_id = "";//服务人员编号
        private String servicer_name = "";//服务人员姓名

        public String getServicer_id() {
            return servicer_id;
        }

        public String getServicer_name() {
            return servicer_name;
        }
    }
}
