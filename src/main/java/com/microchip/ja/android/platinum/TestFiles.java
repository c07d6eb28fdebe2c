/*
 * Copies selected source files into one destination folder by matching names. It first collects
 * every regular file under two source trees into one flat list, then checks each regular file in a
 * reference folder against that list by name. A .mm file is also matched against files with the
 * same base name ending in .cpp. getFiles builds the candidate list, main does the matching, and
 * writeFiles copies one match as character text. A copy that throws IOException is printed and the
 * loop moves on to the next match.
 */
package com.microchip.ja.android.platinum;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestFiles
{
  public static void main(String[] args)
  {
    List<File> mListFiles = new ArrayList<>();
    List<File> temp1 = new ArrayList<>();
    List<File> mListFiles2 = new ArrayList<>();
    File file = new File("C:\\Users\\devuser\\Desktop\\Platinum");
    File file1 = new File("D:\\PlatinumKit-1-0-5-13_0ab854\\Platinum\\Source");
    File file2 = new File("D:\\PlatinumKit-1-0-5-13_0ab854\\Neptune\\Source");
    File filedir=new File("D:\\PlatinumKit-1-0-5-13_0ab854\\Platinum1");
    // Candidate pool of all files under both source trees, flattened, so the matching below
    // compares base names only and ignores which subfolder a file came from.
    List<File> files123=getFiles(file1.listFiles());
    files123.addAll(getFiles(file2.listFiles()));
    if(file.exists()){
      File[] files=file.listFiles();
      for (File mfile:files){
        if(mfile.isFile()){
          // A .mm file is also matched against its .cpp counterpart, e.g. Foo.mm pulls in every
          // Foo.cpp in the pool; the exact-name pass below still runs for it too.
          if(mfile.getName().endsWith(".mm")){
            String tempName=mfile.getName().replace(".mm",".cpp");
            for(File temp1File:files123){
              if(tempName.equals(temp1File.getName())){
                mListFiles2.add(temp1File);
              }
            }
          }
          // Every pool file with an equal name is added, so a name found in both trees is queued
          // more than once.
          for(File temp1File:files123){
            if(mfile.getName().equals(temp1File.getName())){
              mListFiles2.add(temp1File);
            }
          }
          mListFiles.add(file);
        }
        System.out.println(mfile.getAbsolutePath());
      }
    }
    for(File file321:mListFiles2){
      try {
        writeFiles(file321,filedir);
        System.out.println(file321.getAbsolutePath());
      } catch (IOException e) {
        System.out.println(e.toString());
        e.printStackTrace();
      }
    }
  }

  /**
   * Depth-first walk that returns only non-directory entries; each subdirectory is replaced by its
   * own flattened contents.
   */
  public static List<File> getFiles(File[] file)
  {
    List<File> tempFiles=new ArrayList<>();
    for(File file1:file){
      if(file1.isDirectory()){
        tempFiles.addAll(getFiles(file1.listFiles()));
      }else{
        tempFiles.add(file1);
      }
    }
    return tempFiles;
  }
  public static void writeFiles(File files,File fileDir) throws IOException {
    FileReader fileInputStream=null;
    FileWriter fileWriter=null;
    try {
      fileInputStream=new FileReader(files);
      // The destination keeps only the source's base name, so same-named files from different
      // folders land on the same target and the last one copied remains.
      File fileDst=new File(fileDir.getAbsolutePath()+File.separator+files.getName());
      if(!fileDst.exists()){
      }
      // FileWriter without the append flag truncates any existing destination file before writing.
      fileWriter=new FileWriter(fileDst);
      // Copies in 2048-char chunks; len is how many chars the last read actually filled, so only
      // that part of the buffer is written.
      char[] buffer=new char[1024*2];
      int len=-1;
      while((len=fileInputStream.read(buffer))!=-1){
        fileWriter.write(buffer,0,len);
        fileWriter.flush();
      }
    }finally {
      // Closing in finally releases the streams even when a read or write fails; the IOException
      // still reaches main's catch.
      if(fileInputStream!=null){
        fileInputStream.close();
      }
      if(fileWriter!=null){
      fileWriter.close();
    }
    }
  }
}
