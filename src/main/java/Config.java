final public class Config
{
	// MessageCanvas's background; Sprite.loadResourceImage("bg") finds the same file.
	static final String backgroundImage = "/bg.png";
}
