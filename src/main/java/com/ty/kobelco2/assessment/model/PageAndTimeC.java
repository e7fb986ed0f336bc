/*
 * Holds a page number and a string value for each of three lists (my plan, storage and report)
 * through plain getters and setters. No method checks or converts its input, so the int fields
 * read 0 and the String fields read null until their setters are called.
 */
package com.ty.kobelco2.assessment.model;

public class PageAndTimeC {
    /**
     * Any int is stored as given; nothing enforces a lower bound or a starting page.
     */
    private int myPlanPage;
    private int storagePage;
    private int reportPage;
    private String myPlanTimeC;
    private String storageTimeC;
    private String reportTimeC;


    public int getMyPlanPage() {
        return myPlanPage;
    }

    public void setMyPlanPage(int myPlanPage) {
        this.myPlanPage = myPlanPage;
    }

    public int getStoragePage() {
        return storagePage;
    }

    public void setStoragePage(int storagePage) {
        this.storagePage = storagePage;
    }

    public int getReportPage() {
        return reportPage;
    }

    public void setReportPage(int reportPage) {
        this.reportPage = reportPage;
    }

    public String getMyPlanTimeC() {
        return myPlanTimeC;
    }

    public void setMyPlanTimeC(String myPlanTimeC) {
        this.myPlanTimeC = myPlanTimeC;
    }

    public String getStorageTimeC() {
        return storageTimeC;
    }

    public void setStorageTimeC(String storageTimeC) {
        this.storageTimeC = storageTimeC;
    }

    public String getReportTimeC() {
        return reportTimeC;
    }

    public void setReportTimeC(String reportTimeC) {
        this.reportTimeC = reportTimeC;
    }
}
