package com.mivorio.dev245803.app289620;
