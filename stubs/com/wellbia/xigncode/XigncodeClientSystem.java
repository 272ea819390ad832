// Stand-in for the XIGNCODE anti-cheat client's callback type, which the game implements.
package com.wellbia.xigncode;

public class XigncodeClientSystem
{
    public interface Callback
    {
        int SendPacket(byte[] packet);

        void OnLog(String message);

        void OnHackDetected(int code, String message);
    }
}
