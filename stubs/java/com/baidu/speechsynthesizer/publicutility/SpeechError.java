// Stand-in for the Baidu speech SDK's SpeechError (not served).
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
}
