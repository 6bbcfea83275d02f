/*
 * Builds a Wake-on-LAN magic packet for a MAC address given as text and sends it once over UDP to
 * the configured host and port. send parses the MAC into six bytes, lays out 6 bytes of 0xFF
 * followed by 16 copies of the MAC, sends the datagram and returns the MAC as colon-separated
 * text.
 */
package com.torterex.wsdk.domain.camera.network;

import com.torterex.common.GPTextUtil;
import com.torterex.common.GPWifiUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Utility class to send a Wake-On-Lan magic packet
 */
public class WolMagicPacket
    {
    private final String mMacAddress;
    private final String mIp;
    private final int mPort;

    public WolMagicPacket(String macAddress, String ip, int port)
        {
        mMacAddress = macAddress;
        mIp = ip;
        mPort = port;
        }

    public String send() throws IOException
        {
        String[] macBytes = GPWifiUtil.validateMac(mMacAddress);
        byte[] macAdressByteArray = new byte[6];

        for (int j = 0; j < 6; j++)
            {
            // Each pair is read as hexadecimal: "0A" gives 10, and "FF" gives 255, which the cast
            // stores as byte -1 with the same bits.
            macAdressByteArray[j] = (byte) Integer.parseInt(macBytes[j], 16);
            }

        // 6 bytes of 0xFF plus 16 × 6 MAC bytes is 102.
        byte[] magicByteArray = new byte[102];

        // 6 bytes of FF
        for (int j = 0; j < 6; j++)
            {
            magicByteArray[j] = (byte) 0xFF;
            }

        // 16 repetitions of MAC address
        for (int j = 6; j < 102; j += 6)
            {
            System.arraycopy(macAdressByteArray, 0, magicByteArray, j, 6);
            }

        // The setting gopro.camera.address (host:port) points the camera's address at another host.
        InetAddress ipAddress = InetAddress.getByName(System.getProperty("gopro.camera.address", mIp).split(":")[0]);
        // Only the host part before any ":" is used; the port always comes from mPort.
        DatagramPacket packet = new DatagramPacket(magicByteArray, magicByteArray.length, ipAddress, mPort);
        DatagramSocket datagramSocket = new DatagramSocket();
        try
            {
            datagramSocket.send(packet);
            }
        finally
            {
            // The socket is closed even when send throws.
            datagramSocket.close();
            }

        // return the MAC address joined with colons
        return GPTextUtil.join(Arrays.asList(macBytes), ":");
        }
    }
