package com.garlator.dyrz.model;

import com.garlator.dyrz.DYRZResult;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The type DYRZManager.
 */
public class DYRZManager {
    private Integer build;
    private String appName ;
    private String appLogo;
    private Integer appStatus;
    private boolean appTrust;

    private Integer actionNumber;

    private DYRZResult dyrzResult;
    private String transactionId;

    private IWXAPI iwxapi;

    private static volatile DYRZManager dyrzManager = null;

    private DYRZManager() {
        System.out.println("被调用了");
    }

    /**
     * Get instance dyrz manager.
     *
     * @return the dyrz manager
     */
    public static DYRZManager getInstance() {
        if (dyrzManager == null) {
            synchronized (DYRZManager.class) {
                if (dyrzManager == null) {
                    dyrzManager = new DYRZManager();
                }
            }
        }
        return dyrzManager;
    }

    /**
     * Get build integer.
     *
     * @return the integer
     */
    public Integer getBuild() {
        return build;
    }

    /**
     * Sets build.
     *
     * @param build the build
     */
    public void setBuild(Integer build) {
        this.build = build;
    }

    /**
     * Get app name string.
     *
     * @return the string
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets app name.
     *
     * @param appName the app name
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Get app logo string.
     *
     * @return the string
     */
    public String getAppLogo() {
        return appLogo;
    }

    /**
     * Sets app logo.
     *
     * @param appLogo the app logo
     */
    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    /**
     * Gets app status.
     *
     * @return the app status
     */
    public Integer getAppStatus() {
        return appStatus;
    }

    /**
     * Sets app status.
     *
     * @param appStatus the app status
     */
    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Gets app trust.
     *
     * @return the app trust
     */
    public boolean getAppTrust() {
        return appTrust;
    }

    /**
     * Sets app trust.
     *
     * @param appTrust the app trust
     */
    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }

    /**
     * Sets dyrz result.
     *
     * @param dyrzResult the dyrz result
     */
    public void setDyrzResult(DYRZResult dyrzResult) {
        this.dyrzResult = dyrzResult;
    }

    /**
     * Gets dyrz result.
     *
     * @return the dyrz result
     */
    public DYRZResult getDyrzResult() {
        return this.dyrzResult;
    }

    /**
     * Set transaction id.
     *
     * @param transactionId the transaction id
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Get transaction id string.
     *
     * @return the string
     */
    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Get iwxapi iwxapi.
     *
     * @return the iwxapi
     */
    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    /**
     * Set iwxapi.
     *
     * @param iwxapi the iwxapi
     */
    public void setIwxapi(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

    /**
     * Get action number integer.
     *
     * @return the integer
     */
    public Integer getActionNumber() {
        return actionNumber;
    }

    /**
     * Set action number.
     *
     * @param actionNumber the action number
     */
    public void setActionNumber(Integer actionNumber) {
        this.actionNumber = actionNumber;
    }
}
