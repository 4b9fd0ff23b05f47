package app.attribution;

public interface AdjustCallback {
    void onSuccess();

    void onError();
}
