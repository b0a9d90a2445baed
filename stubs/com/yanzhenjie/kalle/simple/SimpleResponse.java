// Stand-in for Kalle's SimpleResponse: either the success value or the failure text.
package com.yanzhenjie.kalle.simple;

/**
 * Carries a success value or failure text; failed(null) reads as success.
 */
public class SimpleResponse<S, F> {
    private final S succeed;
    private final F failed;

    private SimpleResponse(S succeed, F failed) {
        this.succeed = succeed;
        this.failed = failed;
    }

    public static <S, F> SimpleResponse<S, F> succeed(S value) {
        return new SimpleResponse<>(value, null);
    }

    public static <S, F> SimpleResponse<S, F> failed(F value) {
        return new SimpleResponse<>(null, value);
    }

    public boolean isSucceed() {
        return failed == null;
    }

    public S succeed() {
        return succeed;
    }

    public F failed() {
        return failed;
    }
}
