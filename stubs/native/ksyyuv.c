/* Stand-in for the streaming SDK's native library ksyyuv: empty, so that it loads here. */
