/*
 * Holds Liblinear settings in a class that cannot be instantiated; for now it holds only the
 * solver enum.
 */
package com.dorsadex.vds.sdk.ml.liblinear;

/**
 * Liblinear settings shared by the SDK.
 */
public final class LiblinearClassifier {

    private LiblinearClassifier() {
    }

    /**
     * Liblinear's solvers with their numeric ids (the "-s" option).
     */
    public enum Solver {
        /**
         * 11 is the value passed to liblinear's -s option for this solver.
         */
        L2R_L2LOSS_SVR(11);

        private final int id;

        Solver(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
