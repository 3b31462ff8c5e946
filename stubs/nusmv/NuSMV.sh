#!/bin/sh
# Stand-in for the NuSMV model checker, which no package registry serves; written for this
# project from its caller CallNuSMV.callNuSmv. It is not a model checker: it reads the command
# file it is given and the model each "read_model -i" names, says that it is a stand-in, and
# reports what it read. Usage: sh NuSMV.sh <command file>
echo "NuSMV stand-in: the model is read, not checked"
while read -r cmd opt file; do
	case "$cmd" in
	read_model)
		if [ -r "$file" ]; then
			echo "read_model: $file, $(grep -c '^MODULE' "$file") modules, $(grep -c '' "$file") lines"
		else
			echo "read_model: cannot read $file"
		fi ;;
	time) date ;;
	quit) break ;;
	*) echo "$cmd: skipped by the stand-in" ;;
	esac
done < "$1"
