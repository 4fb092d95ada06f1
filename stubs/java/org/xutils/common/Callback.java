/* Stand-in for xUtils' org.xutils.common.Callback (xUtils is not served): the callback that XUtil answers through. */
package org.xutils.common;

public interface Callback {

    interface d<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
