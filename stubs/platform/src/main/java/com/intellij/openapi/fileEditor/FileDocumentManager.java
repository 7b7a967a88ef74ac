// Stand-in for the IDE platform's com.intellij.openapi.fileEditor.FileDocumentManager, holding only what this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/** One document a file, made from its content when first asked for; and the file of each document. */
public final class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  /**
   * Held strongly here; the platform lets unmodified documents be collected.
   */
  private final Map<VirtualFile, Document> myDocuments = new HashMap<>();
  private final Map<Document, VirtualFile> myFiles = new IdentityHashMap<>();

  public static @NotNull FileDocumentManager getInstance() {
    return INSTANCE;
  }

  /** The file's document; null for a file that cannot be read. */
  public synchronized @Nullable Document getDocument(@NotNull VirtualFile file) {
    Document document = myDocuments.get(file);
    if (document == null) {
      try {
        document = new Document(file instanceof LightVirtualFile light ? light.getContent() : VfsUtilCore.loadText(file));
      }
      catch (IOException e) {
        return null;
      }
      myDocuments.put(file, document);
      myFiles.put(document, file);
    }
    return document;
  }

  public synchronized @Nullable VirtualFile getFile(@NotNull Document document) {
    return myFiles.get(document);
  }
}
