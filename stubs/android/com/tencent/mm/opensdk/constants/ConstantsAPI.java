// Stands in for the WeChat SDK's ConstantsAPI: the request type of a payment.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
