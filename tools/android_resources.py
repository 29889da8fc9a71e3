#!/usr/bin/env python3
"""Build step: unpacks the AARs (their classes.jar into the class folder), then makes the R classes
and the resource APK through Debian's aapt and the Binder stubs through Debian's aidl.

args: project_dir aar_dir framework_res r_out_dir resource_apk aidl_out_dir classes_dir
"""
import glob, io, os, re, subprocess, sys, zipfile

project, aars, framework, r_out, apk, aidl_out, classes = sys.argv[1:8]
main = os.path.join(project, "src", "main")

for aar_file in sorted(glob.glob(os.path.join(aars, "*.aar"))):
    target = aar_file[:-len(".aar")]
    if os.path.isdir(target):
        continue
    with zipfile.ZipFile(aar_file) as aar:
        aar.extractall(target)
        if "classes.jar" in aar.namelist():
            with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
                jar.extractall(classes)
    # Debian's aapt knows ids only in their long form, and its framework has no android:lStar (API 31)
    for values in glob.glob(os.path.join(target, "res", "values*", "*.xml")):
        text = open(values, encoding="utf-8").read()
        fixed = re.sub(r"<id name=", '<item type="id" name=', text).replace('<attr name="android:lStar"/>', "")
        if fixed != text:
            open(values, "w", encoding="utf-8").write(fixed)

res_dirs = [os.path.join(main, "res")]
packages = []
for aar in sorted(glob.glob(os.path.join(aars, "*"))):
    manifest = os.path.join(aar, "AndroidManifest.xml")
    if not os.path.isfile(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    if os.path.isdir(os.path.join(aar, "res")):
        res_dirs.append(os.path.join(aar, "res"))
        if package not in packages:
            packages.append(package)

os.makedirs(r_out, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(main, "AndroidManifest.xml"), "-I", framework,
       "-J", r_out, "-F", apk, "--extra-packages", ":".join(packages)]
for d in res_dirs:
    cmd += ["-S", d]
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
subprocess.run(cmd, check=True)

aidl_src = os.path.join(main, "aidl")
os.makedirs(aidl_out, exist_ok=True)
for f in glob.glob(os.path.join(aidl_src, "**", "*.aidl"), recursive=True):
    text = open(f, encoding="utf-8").read()
    if re.search(r"^\s*parcelable\s+\w+\s*;", text, re.M):
        continue  # a declaration of a Parcelable written in Kotlin
    subprocess.run(["aidl", "-I" + aidl_src, "-o" + aidl_out, f], check=True)
