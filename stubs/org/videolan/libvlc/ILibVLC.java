// Stand-in for LibVLC (served, but its native libraries are absent here): the library instance media and players are made from.
package org.videolan.libvlc;

public interface ILibVLC {
}
