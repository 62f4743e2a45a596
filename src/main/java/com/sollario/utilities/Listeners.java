package com.sollario.utilities;

public class Listeners {

    /** The outcome of a piece of work that either completes or fails. */
    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}
