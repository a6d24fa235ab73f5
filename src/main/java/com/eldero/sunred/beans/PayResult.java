package com.eldero.sunred.beans;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus ("9000" = paid) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * A missing key leaves its field null; use "9000".equals(getResultStatus()) to stay null-safe.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
