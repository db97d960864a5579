/**
 * This class provides methods to calculate random, but smooth values.
 */
public class PerlinNoise {

    /**
     * Produce a pseudo-random value for an integer seed.
     */
    private static float seedNoise1D(int x) {
	// << binds tighter than ^. Int multiplication wraps on overflow, and masking the sign bit puts
	// the quotient in [0, 2), so the result lies in (-1, 1].
	int n = x << 13 ^ x;
	return 1 - ((n * (n * n * 333331 + 14250527) + 97944383) & 0x7fffffff) / 1073741824.0f;
    }




    /**
     * Seed the noise in the same way as seedNoise1D - with different parameters
     */
    private static float seedNoise2D(int x, int y) {
	// Coordinates are folded into x + 41y before hashing, so (41, 0) and (0, 1) get the same
	// value.
	int n = (x+(y*41)) << 13 ^ (x+(y*41));
	return 1 - ((n * (n * n * 5555567 + 13918951) + 97944719) & 0x7fffffff) / 1073741824.0f;
    }


    /**
     * Seed the noise in the same way as seedNoise1D - with different parameters
     */
    private static float seedNoise3D(int x, int y, int z) {
	// Coordinates are folded into x + 41y + 57z, so (57, 0, 0) and (0, 0, 1) get the same value.
	int n = (x+(y*41)+(z*57)) << 13 ^ (x+(y*41)+(z*57));
	return 1 - ((n * (n * n * 5555567 + 13918951) + 97944383) & 0x7fffffff) / 1073741824.0f;
    }



    /**
     * This function interpolates between two points --a and b-- using a cosine function.
     * Uses the TrigTables cosine function.
     */
    private static float cosineInterpolate1D(float a, float b, float x) {
	float mu2 = (1 - TrigTables.cos(x*(float)Math.PI)) * 0.5f;

	return (a * (1 - mu2) + b * mu2);
    }


    /**
     * 1D cosine interpolation between two noise values
     */
    private static float interpolatedNoise1D(float x) {
	// The whole part is the floor, so x = -0.5 gives nx = -1 and a fractional part of 0.5.
	int nx = (int)Math.floor(x);
	float fractionalPart = x - nx;

	return cosineInterpolate1D(seedNoise1D(nx), seedNoise1D(nx+1), fractionalPart);
    }



    /**
     * Interpolate a 2D noise value.
     */
    private static float interpolatedNoise2D(float x, float y) {
	int nx = (int)Math.floor(x);
	float fractionalPartX = x - nx;

	// mixing value along x
	float sample1 = (1 - TrigTables.cos(fractionalPartX * (float)Math.PI)) * 0.5f;

	int ny = (int)Math.floor(y);
	float fractionalPartY = y - ny;

	float sample2 = (1 - TrigTables.cos(fractionalPartY * (float)Math.PI)) * 0.5f;

	// This blends the four corner values along x, then blends the two results along y.
	return (seedNoise2D(nx,ny) * (1-sample1) + seedNoise2D(nx+1,ny) * sample1) * (1-sample2) + (seedNoise2D(nx,ny+1) * (1-sample1) + seedNoise2D(nx+1,ny+1) * sample1) * sample2;
    }

    /**
     * Interpolate a 3D noise value.
     */
    private static float interpolatedNoise3D(float x, float y, float z) {
	int nx = (int)Math.floor(x);
	float fractionalPartX = x - nx;

	float sample1 = (1 - TrigTables.cos(fractionalPartX * (float)Math.PI)) * 0.5f;

	int ny = (int)Math.floor(y);
	float fractionalPartY = y - ny;

	float sample2 = (1 - TrigTables.cos(fractionalPartY * (float)Math.PI)) * 0.5f;

	int nz = (int)Math.floor(z);
	float fractionalPartZ = z - nz;

	float sample3 = (1 - TrigTables.cos(fractionalPartZ * (float)Math.PI)) * 0.5f;
	float inverseSample3 = 1 - sample3;

	// interpolate along z, then y, then x
	return ((seedNoise3D(nx,ny,nz) * inverseSample3 + seedNoise3D(nx,ny,nz+1) * sample3) * (1-sample2)
		+ (seedNoise3D(nx,ny+1,nz) * inverseSample3 + seedNoise3D(nx,ny+1,nz+1) * sample3) * sample2) * (1-sample1)
		+ ((seedNoise3D(nx+1,ny,nz) * inverseSample3 + seedNoise3D(nx+1,ny,nz+1) * sample3) * (1-sample2)
		+ (seedNoise3D(nx+1,ny+1,nz) * inverseSample3 + seedNoise3D(nx+1,ny+1,nz+1) * sample3) * sample2) * sample1;
    }




    /**
     * A 1D sum of interpolated noise at increasing frequencies.
     *
     * @param x Sample position.
     * @param persistence The amplitude factor applied per octave.
     * @param octaves The number of levels of interpolated noise to use.
     */
    static float perlinNoise1D(float x, float persistence, int octaves) {
	float total = 0.0f;

	// For example, octaves 3 gives frequencies 1, 2, 4 with amplitudes 1, persistence,
	// persistence².
	for (int i=0; i<octaves; i++) {
	    float frequency = (float)Math.pow(2.0,i);
	    float amplitude = (float)Math.pow(persistence,i);

	    total = total + (interpolatedNoise1D(x*frequency) * amplitude);
	}

	return total;
    }


    /**
     * A 2D interpolation of Perlin Noise.
     */
    static float perlinNoise2D(float x, float y, float persistence, int octaves) {
	float total = 0.0f;

	for (int i=0; i<octaves; i++) {
	    // Same loop as the 1D version, but the frequency is an int.
	    int frequency = (int)Math.pow(2.0,i);
	    float amplitude = (float)Math.pow(persistence,i);

	    total = total + (interpolatedNoise2D(x*frequency, y*frequency) * amplitude);
	}

	return total;
    }



    /**
     * A 3D interpolation of Perlin Noise.
     */
    static float perlinNoise3D(float x, float y, float z, float persistence, int octaves) {
	float total = 0.0f;

	for (int i=0; i<octaves; i++) {
	    // Same loop as the 2D version; eight corner hashes are evaluated per octave.
	    int frequency = (int)Math.pow(2.0,i);
	    float amplitude = (float)Math.pow(persistence,i);

	    total = total + (interpolatedNoise3D(x*frequency, y*frequency, z*frequency) * amplitude);
	}

	return total;
    }

} // end Class
