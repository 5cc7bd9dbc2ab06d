/*
 * Runs the weighted regression from the command line. main parses options into the instance
 * fields, reads the problem and one weight per instance, runs the solver and writes the weights.
 * solve owns the iteration state; evaluate recomputes the objective, the gradient and the active
 * set at a point. conjugateGradient and hessianTimes read that active set to find each Newton
 * step, so evaluate must run at a point before a step is sought from it.
 */
package com.dorsadex.automl.explainer.liblinear.weighted;

import de.bwaldvogel.liblinear.Feature;
import de.bwaldvogel.liblinear.InvalidInputDataException;
import de.bwaldvogel.liblinear.Problem;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Trains an L2-regularized L2-loss support vector regression (liblinear solver 11) in which every
 * training instance carries its own weight:
 * min_w ½‖w‖² + C Σᵢ Wᵢ·max(0, |wᵀxᵢ − yᵢ| − ε)², solved in the primal by Newton steps with
 * conjugate gradients and a backtracking line search.
 * <p>
 * Command line: {@code [-q] [-s 11] [-c C] [-p ε] [-e tol] [-W weightFile] dataFile modelFile};
 * the data is in liblinear's format, the weight file holds one number per data line, and the model
 * is written in liblinear's text format.
 */
public final class Train {

    /**
     * The only value -s accepts; the saved header names this solver again.
     */
    private static final int SOLVER_L2R_L2LOSS_SVR = 11;
    /**
     * Caps on Newton steps, on conjugate-gradient steps per Newton step and on halvings per line
     * search; running out of halvings ends training with the last accepted w.
     */
    private static final int MAX_NEWTON_ITERATIONS = 1000;
    private static final int MAX_CG_ITERATIONS = 250;
    private static final int MAX_LINE_SEARCH_STEPS = 30;

    /**
     * Defaults when -c, -p or -e are absent: C, the width ε of the loss-free zone and the relative
     * stopping tolerance.
     */
    private double c = 1;
    private double p = 0.1;
    private double eps = 0.0001;
    /**
     * Stays null without -W, and then every instance weight is 1.
     */
    private File weightFile;
    private File dataFile;
    private File modelFile;

    private Train() {
    }

    public static void main(String[] args) throws IOException, InvalidInputDataException {
        Train train = new Train();
        train.parse(args);
        Problem problem = Train.readProblem(train.dataFile);
        double[] weights = train.readWeights(problem.l);
        double[] w = train.solve(problem, weights);
        train.save(w);
    }

    private static Problem readProblem(File file) throws IOException, InvalidInputDataException {
        // A negative bias reads the data without an added bias feature, which matches the bias -1
        // written by save.
        return de.bwaldvogel.liblinear.Train.readProblem(file, -1);
    }

    private void parse(String[] args) {
        int i = 0;
        // Options run until the first argument without a leading dash; exactly two file names must
        // follow.
        for (; i < args.length && args[i].startsWith("-"); i++) {
            String option = args[i];
            if ("-q".equals(option)) {
                continue;
            }
            if (i + 1 >= args.length) {
                throw new IllegalArgumentException("Option " + option + " needs a value");
            }
            // Pre-increment consumes the value, and the loop's own increment moves past it: for -c
            // 2 data model, i goes 0, then 2.
            String value = args[++i];
            switch (option) {
                case "-s":
                    if (Integer.parseInt(value) != SOLVER_L2R_L2LOSS_SVR) {
                        throw new IllegalArgumentException("Only solver " + SOLVER_L2R_L2LOSS_SVR + " is supported, not " + value);
                    }
                    break;
                case "-c":
                    c = Double.parseDouble(value);
                    break;
                case "-p":
                    p = Double.parseDouble(value);
                    break;
                case "-e":
                    eps = Double.parseDouble(value);
                    break;
                case "-W":
                    weightFile = new File(value);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown option " + option);
            }
        }
        if (args.length - i != 2) {
            throw new IllegalArgumentException("Usage: [options] dataFile modelFile");
        }
        dataFile = new File(args[i]);
        modelFile = new File(args[i + 1]);
    }

    /**
     * Blank lines are skipped and the others trimmed; the remaining count must equal the number of
     * data lines, or training stops before any work.
     */
    private double[] readWeights(int count) throws IOException {
        double[] weights = new double[count];
        if (weightFile == null) {
            java.util.Arrays.fill(weights, 1);
            return weights;
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(weightFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        if (lines.size() != count) {
            throw new IllegalArgumentException("The weight file has " + lines.size() + " weights for " + count + " instances");
        }
        for (int i = 0; i < count; i++) {
            weights[i] = Double.parseDouble(lines.get(i));
        }
        return weights;
    }

    private double[] solve(Problem problem, double[] instanceWeights) {
        int n = problem.n;
        double[] w = new double[n];
        double[] grad = new double[n];
        double[] z = new double[problem.l];
        boolean[] active = new boolean[problem.l];

        // At w = 0 this gives f = Σ C·Wᵢ·(|yᵢ| − ε)² over the instances with |yᵢ| > ε.
        double f = evaluate(problem, instanceWeights, w, z, active, grad);
        double gradNorm0 = norm(grad);
        for (int iteration = 0; iteration < MAX_NEWTON_ITERATIONS; iteration++) {
            double gradNorm = norm(grad);
            // Stops once the gradient has shrunk by the factor eps: with eps 0.0001 and a first
            // norm of 50, that is below 0.005. The zero check ends at once when w = 0 is already
            // optimal.
            if (gradNorm <= eps * gradNorm0 || gradNorm == 0) {
                break;
            }
            // The step is solved only to 0.1 times the current gradient norm, so it gets more
            // exact as the gradient shrinks.
            double[] step = conjugateGradient(problem, instanceWeights, active, grad, 0.1 * gradNorm);
            double slope = dot(grad, step);
            // Trials go into separate arrays, so a rejected trial never touches w, grad or active.
            double[] candidate = new double[n];
            double[] candidateGrad = new double[n];
            double[] candidateZ = new double[problem.l];
            boolean[] candidateActive = new boolean[problem.l];
            double alpha = 1;
            double candidateF = Double.NaN;
            boolean accepted = false;
            for (int k = 0; k < MAX_LINE_SEARCH_STEPS; k++) {
                for (int j = 0; j < n; j++) {
                    candidate[j] = w[j] + alpha * step[j];
                }
                candidateF = evaluate(problem, instanceWeights, candidate, candidateZ, candidateActive, candidateGrad);
                // Sufficient-decrease test with constant 0.01; on failure alpha halves, 1, 0.5,
                // 0.25, down to about 2e-9 on the thirtieth try.
                if (candidateF <= f + 0.01 * alpha * slope) {
                    accepted = true;
                    break;
                }
                alpha /= 2;
            }
            if (!accepted) {
                break;
            }
            // The accepted trial's arrays become the current state; fresh trial arrays are made on
            // the next iteration, so nothing is shared.
            w = candidate;
            grad = candidateGrad;
            z = candidateZ;
            active = candidateActive;
            f = candidateF;
        }
        return w;
    }

    /**
     * Objective value at w; fills z = Xw, the instances inside the loss and the gradient.
     */
    private double evaluate(Problem problem, double[] instanceWeights, double[] w, double[] z, boolean[] active, double[] grad) {
        // The ½‖w‖² term adds w itself to the gradient, so grad starts as a copy of w.
        double f = 0.5 * dot(w, w);
        System.arraycopy(w, 0, grad, 0, w.length);
        for (int i = 0; i < problem.l; i++) {
            double value = 0;
            for (Feature feature : problem.x[i]) {
                // liblinear feature indices start at 1, hence the −1 when indexing w.
                value += w[feature.getIndex() - 1] * feature.getValue();
            }
            z[i] = value;
            double residual = value - problem.y[i];
            double excess = Math.abs(residual) - p;
            // Instances with |residual| ≤ ε add nothing to f, to the gradient or to the Hessian;
            // hessianTimes reads these flags.
            active[i] = excess > 0;
            if (active[i]) {
                f += c * instanceWeights[i] * excess * excess;
                // Derivative of C·Wᵢ·excess²: residual 0.5, ε 0.1, C 1 and Wᵢ 2 add 0.32 to f and
                // 1.6·xᵢ to the gradient.
                double factor = 2 * c * instanceWeights[i] * excess * Math.signum(residual);
                for (Feature feature : problem.x[i]) {
                    grad[feature.getIndex() - 1] += factor * feature.getValue();
                }
            }
        }
        return f;
    }

    /**
     * Solves (I + 2C Σ_active Wᵢ xᵢxᵢᵀ) d = −g approximately.
     */
    private double[] conjugateGradient(Problem problem, double[] instanceWeights, boolean[] active, double[] grad, double tolerance) {
        int n = grad.length;
        // Conjugate gradients start from d = 0, so the residual starts as −g and the first
        // direction equals it.
        double[] d = new double[n];
        double[] r = new double[n];
        double[] s = new double[n];
        for (int j = 0; j < n; j++) {
            r[j] = -grad[j];
            s[j] = r[j];
        }
        double rr = dot(r, r);
        for (int iteration = 0; iteration < MAX_CG_ITERATIONS && Math.sqrt(rr) > tolerance; iteration++) {
            double[] hs = hessianTimes(problem, instanceWeights, active, s);
            // The matrix is the identity plus a positive semi-definite sum, so s·Hs stays positive
            // while the loop runs.
            double alpha = rr / dot(s, hs);
            for (int j = 0; j < n; j++) {
                d[j] += alpha * s[j];
                r[j] -= alpha * hs[j];
            }
            double rrNew = dot(r, r);
            double beta = rrNew / rr;
            for (int j = 0; j < n; j++) {
                s[j] = r[j] + beta * s[j];
            }
            rr = rrNew;
        }
        return d;
    }

    /**
     * Computes Hs without forming H: s plus, for each active instance, 2C·Wᵢ·(xᵢ·s)·xᵢ, in one
     * pass over that instance's sparse features.
     */
    private double[] hessianTimes(Problem problem, double[] instanceWeights, boolean[] active, double[] s) {
        double[] result = s.clone();
        for (int i = 0; i < problem.l; i++) {
            if (!active[i]) {
                continue;
            }
            double xs = 0;
            for (Feature feature : problem.x[i]) {
                xs += s[feature.getIndex() - 1] * feature.getValue();
            }
            double factor = 2 * c * instanceWeights[i] * xs;
            for (Feature feature : problem.x[i]) {
                result[feature.getIndex() - 1] += factor * feature.getValue();
            }
        }
        return result;
    }

    private void save(double[] w) throws IOException {
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(modelFile.toPath(), StandardCharsets.UTF_8))) {
            // Header in liblinear's text model format; nr_feature equals w's length, so Model.load
            // reads every weight back.
            writer.println("solver_type L2R_L2LOSS_SVR");
            writer.println("nr_class 2");
            writer.println("nr_feature " + w.length);
            writer.println("bias -1");
            writer.println("w");
            // liblinear's model reader expects every weight to end with a space
            for (double weight : w) {
                writer.println(weight + " ");
            }
        }
    }

    private static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    private static double norm(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}
