public enum MouseMode {
	CURSOR,
	NODE,
	EDGE,
	DELETE
}
