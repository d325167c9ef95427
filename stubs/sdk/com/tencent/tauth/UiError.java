// Stand-in for the QQ Connect SDK's UiError: the error UserInfo hands on when the token holds no signed-in account.
package com.tencent.tauth;

public class UiError {
}
