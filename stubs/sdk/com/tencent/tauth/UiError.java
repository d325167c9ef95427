// Stand-in for the QQ Connect SDK's UiError (the stand-in's calls never fail, so none is made).
package com.tencent.tauth;

public class UiError {
}
