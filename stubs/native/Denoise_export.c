/* Stand-in for the streaming SDK's native library Denoise_export: empty, so that it loads here. */
