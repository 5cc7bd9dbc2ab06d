# Stand-in for the host's Python classifier: fits and serves a scikit-learn estimator for
# com.dorsadex.stubs.python.SklearnClassifier.
#   fit <data.svm> <model name> <params json> <out.pickle>   one-based SVMlight data
#   serve <model.pickle>   stdin lines "index:value ...", stdout "label:probability ..." per line,
#                          labels zero-based (class code - 1); ends at EOF
import json
import pickle
import sys

ESTIMATORS = {
    'logistic_regression': ('sklearn.linear_model', 'LogisticRegression'),
}


def convert(value):
    for kind in (int, float):
        try:
            return kind(value)
        except ValueError:
            pass
    if value in ('true', 'false'):
        return value == 'true'
    return value


def fit(data, model_name, params, out):
    from importlib import import_module
    from sklearn.datasets import load_svmlight_file
    if model_name not in ESTIMATORS:
        raise SystemExit('unknown model ' + model_name)
    module, name = ESTIMATORS[model_name]
    estimator = getattr(import_module(module), name)(**{k: convert(v) for k, v in json.loads(params).items()})
    x, y = load_svmlight_file(data, zero_based=False)
    estimator.fit(x, y)
    with open(out, 'wb') as f:
        pickle.dump({'estimator': estimator, 'width': x.shape[1]}, f)


def serve(model):
    from scipy.sparse import csr_matrix
    with open(model, 'rb') as f:
        stored = pickle.load(f)
    estimator, width = stored['estimator'], stored['width']
    labels = [int(c) - 1 for c in estimator.classes_]
    print('ready', flush=True)
    for line in sys.stdin:
        columns, values = [], []
        for pair in line.split():
            index, value = pair.split(':')
            if 1 <= int(index) <= width:
                columns.append(int(index) - 1)
                values.append(float(value))
        row = csr_matrix((values, ([0] * len(columns), columns)), shape=(1, width))
        probabilities = estimator.predict_proba(row)[0]
        print(' '.join('%d:%r' % (l, float(p)) for l, p in zip(labels, probabilities)), flush=True)


if __name__ == '__main__':
    if sys.argv[1] == 'fit':
        fit(*sys.argv[2:6])
    else:
        serve(sys.argv[2])
