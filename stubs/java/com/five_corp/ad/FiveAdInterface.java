// Stand-in for the Five ad SDK's common ad type. Five is an ad service and is not rebuilt here.
package com.five_corp.ad;

public interface FiveAdInterface {
}
