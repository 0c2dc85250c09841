/* Stand-in for the streaming SDK's native library reverb: empty, so that it loads here. */
