// Stand-in for Google Play services' Tasks: makes Tasks that are already finished, with a result or with an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(@NonNull Exception e) {
        return new CompletedTask<>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        private void deliver(final Activity activity, final Runnable call) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && activity.isDestroyed()) {
                        return;
                    }
                    call.run();
                }
            });
        }

        @NonNull
        @Override
        public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
            return addOnSuccessListener(null, listener);
        }

        @NonNull
        @Override
        public Task<TResult> addOnSuccessListener(final Activity activity, @NonNull final OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                deliver(activity, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
            return this;
        }

        @NonNull
        @Override
        public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
            return addOnFailureListener(null, listener);
        }

        @NonNull
        @Override
        public Task<TResult> addOnFailureListener(final Activity activity, @NonNull final OnFailureListener listener) {
            if (exception != null) {
                deliver(activity, new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
            return this;
        }

        @NonNull
        @Override
        public Task<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
            deliver(null, new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
