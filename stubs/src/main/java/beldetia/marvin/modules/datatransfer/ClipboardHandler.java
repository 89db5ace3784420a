package beldetia.marvin.modules.datatransfer;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Stand-in for the host's clipboard handler (outside code): puts images on the system clipboard.
 */
public class ClipboardHandler {

  public static void putImageToClipboard(final Image image) {
    Transferable t = new Transferable() {
      @Override
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.imageFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
      }

      @Override
      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
          throw new UnsupportedFlavorException(flavor);
        }
        return image;
      }
    };
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
  }
}
