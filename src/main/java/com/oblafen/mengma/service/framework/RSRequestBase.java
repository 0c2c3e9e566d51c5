/*
 * Serves as the base class for RoboSpice Retrofit requests, installing a retry policy that starts
 * with a count of 4 and no delay between attempts. The policy drops that count to zero once a
 * failure traces back to an RSServiceException from the converter. It also holds a cache flag and
 * a slot for cached results, which callers set and read.
 */
package com.oblafen.mengma.service.framework;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import retrofit.RetrofitError;

public abstract class RSRequestBase<T, R> extends RetrofitSpiceRequest<T, R> {

    private boolean isCacheRequest = false;
    private T mCacheResults;
    private RP mRp;

    private class RP implements RetryPolicy {

        public int retryCount = 4;

        @Override
        public int getRetryCount() {
            // This is a post-decrement: the first call returns 4 and leaves 3, so each check
            // spends one retry. After retry() sets the count to 0, the next call returns 0.
            return retryCount--;
        }

        @Override
        public void retry(SpiceException e) {
            // The code unwraps SpiceException, then RetrofitError, then its cause. Only an
            // RSServiceException at that depth ends retrying; other failures keep spending the
            // count.
            if (e.getCause() instanceof RetrofitError) {
                RetrofitError re = (RetrofitError) e.getCause();
                if (re.getCause() instanceof RSServiceException) {
                    // 走这步是因为RSJsonConventer自定义的ServiceException
                    // 不继续retry
                    retryCount = 0;
                }
            }
        }

        @Override
        public long getDelayBeforeRetry() {
            return 0;
        }

    }

    public RSRequestBase(Class<T> clazz, Class<R> retrofitedInterfaceClass) {
        super(clazz, retrofitedInterfaceClass);
        mRp = new RP();
        setRetryPolicy(mRp);
    }

    public boolean isCacheRequest() {
        return isCacheRequest;
    }

    public void setCacheRequest(boolean isCacheRequest) {
        this.isCacheRequest = isCacheRequest;
    }

    public void setIsCacheRequest(boolean isCacheRequest) {
        this.isCacheRequest = isCacheRequest;
    }

    public T getmCacheResults() {
        return mCacheResults;
    }

    public void setmCacheResults(T mCacheResults) {
        this.mCacheResults = mCacheResults;
    }

    /**
     * This reads the field directly, so unlike RP.getRetryCount it does not spend a retry.
     */
    public int getRetryCount() {
        return mRp.retryCount;
    }

    public void setRetryCount(int count) {
        mRp.retryCount = count;
    }
}
