// Stand-in for the WeChat sign-in and sharing SDK (com.tencent.mm.sdk.openapi): hands requests to the WeChat app
// (package com.tencent.mm) only when the package manager has it; here it is not installed.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements IMediaObject {
    public String text;
}
