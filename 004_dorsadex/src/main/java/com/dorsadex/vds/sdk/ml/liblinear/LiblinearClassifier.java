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
        L2R_LR(0),
        L2R_L2LOSS_SVC_DUAL(1),
        L2R_L2LOSS_SVC(2),
        L2R_L1LOSS_SVC_DUAL(3),
        MCSVM_CS(4),
        L1R_L2LOSS_SVC(5),
        L1R_LR(6),
        L2R_LR_DUAL(7),
        L2R_L2LOSS_SVR(11),
        L2R_L2LOSS_SVR_DUAL(12),
        L2R_L1LOSS_SVR_DUAL(13),
        ONECLASS_SVM(21);

        private final int id;

        Solver(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
