/*
 * Holds a set of mutable ad tuning values with built-in defaults, compared and hashed by value
 * over all six fields, so two units with the same settings are equal and interchangeable as map
 * keys or set members.
 */
package com.calvizo.framework.ads.config;

/**
 * ads config values
 */
public class AdsConfigUnit {

    /**
     * These initializers are the values RemoteConfigManager.getAdsConfig hands out, since it
     * builds a unit with the no-argument constructor and overrides no field.
     */
    public int nativeAdManagerRequestCountEachTime = 8;

    public int eachIdMaxRequestCountsWhenError = 8;

    public long requestTimeLimitWhenErrorInSeconds = 60;

    public long timeOutToResetMaxRequestTimesWhenErrorInSecond = 300;

    public long boostAdSwitchInternalInSeconds = 300;

    /**
     * Defaults to false; nothing in this class sets it, yet it takes part in equals and hashCode,
     * so two units with equal numbers still differ when this flag differs.
     */
    public boolean fromServer;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdsConfigUnit that = (AdsConfigUnit) o;

        // Every field is compared here and hashed below; a new field must be added to both, or
        // equal objects could produce different hash codes.
        return nativeAdManagerRequestCountEachTime == that.nativeAdManagerRequestCountEachTime
                && eachIdMaxRequestCountsWhenError == that.eachIdMaxRequestCountsWhenError
                && requestTimeLimitWhenErrorInSeconds == that.requestTimeLimitWhenErrorInSeconds
                && timeOutToResetMaxRequestTimesWhenErrorInSecond == that.timeOutToResetMaxRequestTimesWhenErrorInSecond
                && boostAdSwitchInternalInSeconds == that.boostAdSwitchInternalInSeconds
                && fromServer == that.fromServer;
    }

    @Override
    public int hashCode() {
        int result = nativeAdManagerRequestCountEachTime;
        result = 31 * result + eachIdMaxRequestCountsWhenError;
        // Each long is folded to an int by XOR-ing its high 32 bits into its low 32, as
        // Long.hashCode does; for the default 60 the high half is zero, so it contributes 60.
        result = 31 * result + (int) (requestTimeLimitWhenErrorInSeconds ^ (requestTimeLimitWhenErrorInSeconds >>> 32));
        result = 31 * result + (int) (timeOutToResetMaxRequestTimesWhenErrorInSecond ^ (timeOutToResetMaxRequestTimesWhenErrorInSecond >>> 32));
        result = 31 * result + (int) (boostAdSwitchInternalInSeconds ^ (boostAdSwitchInternalInSeconds >>> 32));
        // The boolean adds 1 or 0 as the last step of the multiply-by-31 chain.
        result = 31 * result + (fromServer ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AdsConfigUnit{" +
                "nativeAdManagerRequestCountEachTime=" + nativeAdManagerRequestCountEachTime +
                ", eachIdMaxRequestCountsWhenError=" + eachIdMaxRequestCountsWhenError +
                ", requestTimeLimitWhenErrorInSeconds=" + requestTimeLimitWhenErrorInSeconds +
                ", timeOutToResetMaxRequestTimesWhenErrorInSecond=" + timeOutToResetMaxRequestTimesWhenErrorInSecond +
                ", boostAdSwitchInternalInSeconds=" + boostAdSwitchInternalInSeconds +
                ", fromServer=" + fromServer +
                '}';
    }
}
