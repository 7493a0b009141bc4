/*
 * Groups a list of PayPackageDTO entries under a type string; the list is stored as given and is
 * null until set.
 */
package com.synoza.dogness.dto;

import java.util.List;

public class PackageDataDTO {
    private String type;
    private List<PayPackageDTO> listData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<PayPackageDTO> getListData() {
        return listData;
    }

    public void setListData(List<PayPackageDTO> listData) {
        this.listData = listData;
    }
}
