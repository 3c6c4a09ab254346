package com.talmerex.live_session.httprequest;

import android.os.AsyncTask;

/**
 * AsyncTask whose tasks run side by side on the pool rather than one after another.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnPoolExecutor(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
