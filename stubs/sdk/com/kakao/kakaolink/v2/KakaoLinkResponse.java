// Stand-in for the Kakao link SDK's send result (no registry serves the SDK): the message was handed
// to KakaoTalk.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
