/*
 * Holds a list of City objects under the name root, with a plain getter and setter.
 */
package com.ty.kobelco2.newAssessment.baseInfo.model;

import java.util.List;

public class CityModel {

    private List<City> root;

    public List<City> getRoot() {
        return root;
    }

    public void setRoot(List<City> root) {
        this.root = root;
    }

}
