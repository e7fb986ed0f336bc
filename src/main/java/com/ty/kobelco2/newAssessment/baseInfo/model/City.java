package com.ty.kobelco2.newAssessment.baseInfo.model;

/**
 * One province entry of the "root" list in CityModel (see CityData for the text it comes from).
 */
public class City {
}
