package com.evvalor.utilities;

/**
 * Neural-network colour quantizer that reduces three-byte pixels to a 256-entry colour map.
 * Components are kept scaled by 16 during learning. Run learn(), unbiasNetwork() and buildIndex()
 * in that order, as quantize() does, before calling searchNearest().
 */
class ColorQuantizer {

    protected int alphaDecay; // Decay value of alpha
    protected int [][] network; // The network itself (b, g, r and index per entry)
    protected int [] netIndex = new int[256];
    protected int [] bias = new int[256];
    protected int[] freq = new int[256];
    protected int[] radPower = new int[32];

    protected byte[] pixels;
    protected int pixelsLength;
    protected int sampleFactor;

    /**
     * Constructor for neural network over RGB colorspace
     * @param pixels Pixel data, three bytes per pixel
     * @param pixelsLength Number of bytes
     * @param sampleFactor Sample factor: 1 = highest quality, 2 = middle quality, 3 = lower quality, etc.
     */
    public ColorQuantizer(byte[] pixels, int pixelsLength, int sampleFactor) {
        this.pixels = pixels;
        this.pixelsLength = pixelsLength;
        this.sampleFactor = sampleFactor;

        network = new int[256][];

    /*
    Initialise network in range (0,0,0) to (255,255,255) and set parameters
    -----------------------------------------------------------------------
    */
        for (int i=0; i<256; i++)
        {
            network[i] = new int[4];
            // Spreads the entries along the grey diagonal at 16x scale: entry i starts at i * 16,
            // so entry 255 starts at 4080.
            int temp = ((i << 12) / 256);

            network[i][0] = temp;
            network[i][1] = temp;
            network[i][2] = temp;
            freq[i] = 256; // 1 / 256
            bias[i] = 0;
        }
    }

    /* getColormap
    * ----------------
    * Build the colour map from the network: 256 entries of three bytes each.
    */
    public byte[] getColormap() {
        byte[] map = new byte[768];
        int[] index = new int[256];

        // network[i][3] must be a permutation of 0..255, as unbiasNetwork sets it, or entries are
        // lost. Inverting it undoes the green sort, so map position k matches the index that
        // searchNearest returns.
        for (int i=0; i<256; i++) index[network[i][3]] = i;

        int k = 0;

        for (int i=0; i<256; i++) {
            int j = index[i];
            // Bytes keep the component order of the network entries, which is the order of the
            // input pixel bytes.
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }

        return map;
    }

    /* buildIndex
     * -------------------
     * Sort the network by green value and build the netIndex lookup table.
     */
    public void buildIndex() {

        int startpos = 0;
        int previouscol = 0;
        int smallestPos;

        for (int i = 0; i < 256; i++) {

            // Selection sort by green that swaps all four fields, so each index stays with its
            // colour.
            int bestd = network[i][1];
            smallestPos = i;
            int j = i + 1;
            while (j < 256) {
                if (network[j][1] < bestd) {
                    bestd = network[j][1];
                    smallestPos = j;
                }

                j++;
            }
            if (i != smallestPos) {
                int temp;

                temp = network[smallestPos][0];
                network[smallestPos][0] = network[i][0];
                network[i][0] = temp;

                temp = network[smallestPos][1];
                network[smallestPos][1] = network[i][1];
                network[i][1] = temp;

                temp = network[smallestPos][2];
                network[smallestPos][2] = network[i][2];
                network[i][2] = temp;

                temp = network[smallestPos][3];
                network[smallestPos][3] = network[i][3];
                network[i][3] = temp;
            }

            // netIndex[g] points to the middle of the run of entries with green g, and greens
            // without an entry point to the next entry. Greens must be in 0..255, so unbiasNetwork
            // must run first.
            if (bestd != previouscol) {
                netIndex[previouscol] = (startpos + i) >> 1;
                for (int s = previouscol + 1; s < bestd; s++) {
                    netIndex[s] = i;
                }
                previouscol = bestd;
                startpos = i;
            }
        }
        // Greens above the last entry's value point to 255.
        netIndex[previouscol] = (startpos + 255) >> 1;
        for (int z = previouscol + 1; z < 256; z++) netIndex[z] = 255;
    }

    /* learn Method
     * ------------------
     * Main learning loop
     * Note: the number of learning cycles is crucial and the parameters can be changed to
     * alter the algorithm's evolution
     * This defines the number of samples used, which rate the network evolves and how useful
     * the network will be in indexing
     */
    public void learn() {


        int i, j;

        // Short inputs use sampleFactor 1 and sample every pixel in order with step 3.
        if (pixelsLength < 1509) sampleFactor = 1;

        // sampleFactor 1 gives 30 and 10 gives 33, so a larger factor makes alpha decay more
        // slowly per adjustment.
        alphaDecay = 30 + ((sampleFactor - 1) / 3);

        // Example: 30000 bytes with sampleFactor 10 give 1000 samples and an adjustment every 10
        // samples (1%).
        int samplepixels = pixelsLength / (3 * sampleFactor);
        int delta = samplepixels / 100;
        int alpha = 1024;
        // radius is kept at 64x scale: 2048 >> 6 gives an initial neighbourhood of 32, the size of
        // radPower.
        int radius = 256 << 3;
        int step;
        int pos = 0;

        int rad = radius >> 6;

        int b, g, r;

        j = 0;

        // radPower[0] = 1024 * 256 = 262144, the divisor in alterNeighbours. The weight falls from
        // full at distance 0 toward zero at distance 31.
        for (i = 0; i < 32; ++i) radPower[i] = (alpha * (((rad * rad) - (i * i)) * 256 / (rad * rad)));

        // Every step is a multiple of 3 so pos stays on a pixel boundary: 1497 = 3 * 499, 1473 = 3
        // * 491, 1461 = 3 * 487. The first step whose factor does not divide the length is used.
        // pixelsLength must be a multiple of 3, or pos + 2 can run past the array.
        if (pixelsLength < 1509) {
            step = 3;
        }
        else if ((pixelsLength % 499) != 0) step = 1497;
        else if ((pixelsLength % 491) != 0) step = 1473;
        else if ((pixelsLength % 487) != 0) step = 1461;
        else step = 1509;

        i = 0;

        while (i < samplepixels)
        {
            // Pixels are read as b, g, r and scaled by 16 to match the network.
            b = (pixels[pos + 0] & 0xFF) << 4;
            g = (pixels[pos + 1] & 0xFF) << 4;
            r = (pixels[pos + 2] & 0xFF) << 4;

            j = findWinner(b, g, r);
            alterSingle(alpha, j, b, g, r);
            if (rad != 0) alterNeighbours(rad, j, b, g, r);   // Alter neighbours

            pos += step; if (pos >= pixelsLength) pos -= pixelsLength;

            i++;
            // Fewer than 100 samples would make delta 0, and the modulus below would divide by
            // zero.
            if (delta == 0) delta = 1;
            if (i % delta == 0)
            {
                // Each adjustment shrinks alpha by 1/alphaDecay and the radius by 1/30. Once the
                // scaled radius is 1 or less, neighbours are no longer moved. Only the first rad
                // entries of radPower are refreshed, and those are the only ones alterNeighbours
                // reads.
                alpha -= alpha / alphaDecay;
                radius -= radius / 30;
                rad = radius >> 6;

                if (rad <= 1) rad = 0;
                for (j = 0; j < rad; j++) radPower[j] = (alpha * (((rad * rad) - (j * j)) * 256 / (rad * rad)));
            }
        }
    }

    /* searchNearest Method
      * -------------------
      * Search for b,g,r values 0..255 (after >> 4) and return colour index
      * @param b Blue component value
      * @param g Green component value
      * @param r Red component value
      * @return The colour index
      */
    public int searchNearest(int b, int g, int r) {
        int x, y, temp, i;
        int[] p;
        // The search starts near the sample's green and walks outward in both directions. A
        // direction stops once its green difference alone reaches the best distance, which relies
        // on the entries being sorted by green.
        int j = netIndex[g];
        // 1000 exceeds the largest possible distance of 3 * 255, so a match is always found.
        int dist = 1000; int best = -1;

        x = j;
        i = j - 1;

        while ((x < 256) || (i >= 0)) {
            if (x < 256) {
                p = network[x];
                y = p[1] - g; if (y >= dist) x = 256;
                else
                {
                    x++;
                    if (y < 0) y = -y; temp = p[0] - b; if (temp < 0) temp = -temp; y += temp;
                    if (y < dist) {
                        temp = p[2] - r; if (temp < 0) temp = -temp; y += temp;
                        if (y < dist) {
                            dist = y;
                            best = p[3];
                        }
                    }
                }
            }
            if (i >= 0)
            {
                p = network[i];
                y = g - p[1]; if (y >= dist) i = -1;
                else
                {
                    i--;
                    if (y < 0) y = -y; temp = p[0] - b; if (temp < 0) temp = -temp; y += temp;
                    if (y < dist)
                    {
                        temp = p[2] - r; if (temp < 0) temp = -temp; y += temp;
                        if (y < dist)
                        {
                            dist = y;
                            best = p[3];
                        }
                    }
                }
            }
        }

        return best;
    }

    /* Public Method: quantize
    * ----------------
    * Train the network and return only the colormap.
    * @return byte array containing 768 bytes with red, green, and blue values for 256 colors
    */
    public byte[] quantize() {
        // Order matters: unbiasNetwork sets the 0..255 range and the indices that buildIndex and
        // getColormap rely on.
        learn();
        unbiasNetwork();
        buildIndex();
        return getColormap();
    }


    /* unbiasNetwork
     * ---------------------------------
     * Unbias network to give byte colors in 0..255 and number the entries.
     */
    public void unbiasNetwork() {
        for (int i=0; i<256; i++)
        {
            // Removes the 16x scale, so 4080 becomes 255.
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i;
        }
    }

    /**
     * alterNeighbours- move all neighbouring network entries towards (b,g,r) by a fraction of radPower[m] (due to distance from bmu)
     * @param radius The neighbourhood radius
     * @param i The index in network
     * @param b The blue component of the given color
     * @param g The green component of the given color
     * @param r The red component of the given color
     */
    protected void alterNeighbours(int radius, int i, int b, int g, int r)
    {
        int j, k, lo, hi, a, m;
        int[] p;


        lo = i - radius;
        // Both bounds are exclusive, so clamping them to -1 and 256 keeps j and k inside 0..255.
        if (lo < -1) lo = -1;

        hi = i + radius;
        if (hi > 256) hi = 256;

        j = i + 1;
        k = i - 1;
        m = 1;

        while ((j < hi) || (k > lo)) {
            // m starts at 1 because the winner itself is moved by alterSingle. The weight drops
            // with distance from the winner.
            a = radPower[m++];

            if (j < hi) {
                p = network[j++];
                try {
                    // a / 262144 is the fraction of the gap that is closed; a weight of 262144
                    // would move the entry onto the sample.
                    p[0] -= a * (p[0] - b) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - r) / 262144;
                }
                catch (Exception ignored) { }
            }

            if (k > lo) {
                p = network[k--];
                try {
                    p[0] -= a * (p[0] - b) / 262144;
                    p[1] -= a * (p[1] - g) / 262144;
                    p[2] -= a * (p[2] - r) / 262144;
                }
                catch (Exception ignored) { }
            }
        }
    }

    /**
     * alterSingle
     * Move neuron i towards (b,g,r) by factor alpha
     * @param alpha Scaling factor
     * @param i The index
     * @param b Blue component of the given color
     * @param g Green component of the given color
     * @param r Red component of the given color
     */
    protected void alterSingle(int alpha, int i, int b, int g, int r)
    {
        int[] n = network[i];
        // alpha / 1024 is the fraction of the gap that is closed. The first sample, at alpha 1024,
        // moves the winner exactly onto the sample colour.
        n[0] -= (alpha * (n[0] - b)) / 1024;
        n[1] -= (alpha * (n[1] - g)) / 1024;
        n[2] -= (alpha * (n[2] - r)) / 1024;
    }

    protected int findWinner(int b, int g, int r)
    {
        int i, dist, a, bestd;
        int[] n;
        int bestbiasd;
        bestd = Integer.MAX_VALUE;
        bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;

        for (i = 0; i < 256; i++)
        {
            n = network[i];
            dist = n[0] - b; if (dist < 0) dist = -dist;
            a = n[1] - g; if (a < 0) a = -a;
            dist += a;
            a = n[2] - r; if (a < 0) a = -a;
            dist += a;
            if (dist < bestd) {
                bestd = dist;
                bestpos = i;
            }
            // The bias, scaled down by 2^12 here, lowers the distance of rarely chosen entries so
            // they can win. The returned winner is the biased one.
            int biasdist = dist - ((bias[i]) >> 12);
            if (biasdist < bestbiasd)
            {
                bestbiasd = biasdist;
                bestbiaspos = i;
            }
            // Every entry's freq decays by 1/1024 and that amount is added to its bias. Below, the
            // unbiased closest entry gains frequency and loses bias.
            int betafreq = (freq[i] >> 10);
            freq[i] -= betafreq;
            bias[i] += (betafreq << 10);
        }

        // bestpos is always set, since every distance is below Integer.MAX_VALUE.
        freq[bestpos] += 64;
        bias[bestpos] -= (1 << 16);

        return bestbiaspos;
    }

}
